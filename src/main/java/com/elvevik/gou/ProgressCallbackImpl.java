/*
 * Image-load callback for one list row that sends each event to the main thread as a small task.
 * Start shows the text, progress writes a percentage, an error shows the error view, and finishing
 * hides the text. transform returns the bitmap unchanged.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

class ProgressCallbackImpl extends EmptyCallback {

    final BabyImgListActivity.ImageListAdapter adapter;
    final TextView textView;
    /**
     * The start, progress and error tasks compare this value with the text view's tag. A row
     * reused for another image no longer matches, so stale events are ignored there.
     */
    final String expectedTag;
    final View errorView;

    ProgressCallbackImpl(BabyImgListActivity.ImageListAdapter adapter, TextView textView,
        String expectedTag, View errorView) {
        super();
        this.adapter = adapter;
        this.textView = textView;
        this.expectedTag = expectedTag;
        this.errorView = errorView;
    }

    @Override
    public void onError() {
        AppUtils.runOnMainThread(new ShowErrorTask(this));
    }

    @Override
    public void onProgress(int progress) {
        AppUtils.runOnMainThread(new ProgressUpdateTask(this, progress));
    }

    @Override
    public void onFinished(boolean success) {
        AppUtils.runOnMainThread(new HideTextTask(this));
    }

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new ShowContentTask(this));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

}
