/*
 * Image-load listener for one SuitItemAdapter row, holding that row's progress text, error image
 * and item. Each load event becomes a task passed to AppUtils.runOnMainThread; the start, progress
 * and error tasks act only while the progress text is still tagged with item.shopName, so a
 * recycled row ignores an older load, while the finish task hides progress without that check.
 * transform hands the bitmap back unchanged.
 */
package com.elvevik.gou.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.helper.AppUtils;

class SuitImageCallback extends EmptyCallback {

    SuitItemAdapter adapter;
    TextView progressText;
    ProductSummary item;
    View errorView;

    SuitImageCallback(SuitItemAdapter adapter, TextView progressText, ProductSummary item, View errorView) {
        this.adapter = adapter;
        this.progressText = progressText;
        this.item = item;
        this.errorView = errorView;
    }

    @Override
    public void onProgress(int progress) {
        AppUtils.runOnMainThread(new UpdateProgressTask(this, progress));
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void onError() {
        AppUtils.runOnMainThread(new ShowErrorTask(this));
    }

    @Override
    public void onFinished(boolean success) {
        AppUtils.runOnMainThread(new HideProgressTask(this));
    }

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new ShowProgressTask(this));
    }
}
