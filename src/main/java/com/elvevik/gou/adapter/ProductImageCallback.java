/*
 * Relays one row's image-loading events to the main thread: load start, progress, error and finish
 * each post a runnable that reads this callback's views and product. The start, progress and error
 * runnables act only while the progress text's tag still equals the product's photo URL, so a
 * recycled row ignores an old load. transform hands back the bitmap unchanged.
 */
package com.elvevik.gou.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;

class ProductImageCallback extends EmptyCallback {
	final LimitPromotionAdapter adapter;
	final TextView progressText;
	final View errorImage;
	final ProductItem product;

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }

    ProductImageCallback(LimitPromotionAdapter adapter,TextView progressText,ProductItem product,View errorImage) {
		this.adapter = adapter;
		this.progressText = progressText;
		this.product = product;
		this.errorImage = errorImage;
	}
    
	@Override
	public void onError() {
		AppUtils.runOnMainThread(new ProductShowErrorRunnable(this));
	}

	@Override
	public void onProgress(int progressNumber) {
		AppUtils.runOnMainThread(new ProductUpdateProgressRunnable(this,progressNumber));
	}
	
	@Override
	public void onFinished(boolean success) {
		AppUtils.runOnMainThread(new ProductHideImageRunnable(this));
	}

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new ProductShowImageRunnable(this));
    }
}
