/*
 * Turns each image-load event for one promotion card into a Runnable posted through
 * AppUtils.runOnMainThread, so view changes run on the main thread whatever thread reports them.
 * The shown tasks read progressText, product and errorView from this object and act only while
 * progressText's tag still equals the product's photo URL.
 */
package com.elvevik.gou.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;

/**
 * Links one card's image load to its progress and error views. Every view change is posted through
 * runOnMainThread.
 */
class BigItemImageCallback extends EmptyCallback {

    BigPromotionAdapter adapter;
    TextView progressText;
    ProductItem product;
    View errorView;

    BigItemImageCallback(BigPromotionAdapter adapter, TextView progressText, ProductItem product, View errorView) {
        this.adapter = adapter;
        this.progressText = progressText;
        this.product = product;
        this.errorView = errorView;
    }

    @Override
    public void onProgress(int progress) {
        AppUtils.runOnMainThread(new BigUpdateProgressTask(this, progress));
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // The bitmap is passed through unchanged.
        return bitmap;
    }

    @Override
    public void onError() {
        AppUtils.runOnMainThread(new BigShowErrorTask(this));
    }

    @Override
    public void onFinished(boolean success) {
        // The success flag is not passed on, so the same task is posted after a failed load as
        // after a good one.
        AppUtils.runOnMainThread(new BigHideProgressTask(this));
    }

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new BigShowProgressTask(this));
    }
}
