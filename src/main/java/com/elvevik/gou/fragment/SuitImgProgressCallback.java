/*
 * Image-load callback that shows download progress in one text view. Progress updates and the
 * finish are posted to the main thread as SuitImgProgressTask and SuitImgHideTask, because Android
 * views must be changed there. Errors and load start do nothing, and bitmaps pass through
 * unchanged.
 */
package com.elvevik.gou.fragment;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

class SuitImgProgressCallback extends EmptyCallback {
    final SuitImgFragement fragment;
    final TextView textView;

    SuitImgProgressCallback(SuitImgFragement suitimgfragement,
            TextView textview) {
        fragment = suitimgfragement;
        textView = textview;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onProgress(int progress) {
        AppUtils.runOnMainThread(new SuitImgProgressTask(this,progress));
    }

    @Override
    public void onFinished(boolean success) {
        // The text is hidden whether success is true or false.
        AppUtils.runOnMainThread(new SuitImgHideTask(this));
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }
}
