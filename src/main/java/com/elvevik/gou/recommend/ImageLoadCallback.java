/*
 * Image loader listener for one theme row that turns each load event into a main-thread task:
 * start shows the progress text, progress updates it, finish hides it and error shows the error
 * image. The URL is kept as a tag so the start and progress tasks can tell whether the text view
 * still belongs to this load. Bitmaps pass through unchanged.
 */
package com.elvevik.gou.recommend;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

class ImageLoadCallback extends EmptyCallback {

    final ThemeFragment.ThemeAdapter adapter;
    final TextView textView;
    final String tag;
    final View errorView;

    ImageLoadCallback(ThemeFragment.ThemeAdapter context, TextView textView, String url, View errorView) {
        this.adapter = context;
        this.textView = textView;
        this.tag = url;
        this.errorView = errorView;
    }

    @Override
    public void onError() {
        AppUtils.runOnMainThread(new ShowErrorRunnable(this));
    }

    @Override
    public void onProgress(int p) {
        AppUtils.runOnMainThread(new ProgressTextUpdater(this, p));
    }

    @Override
    public void onFinished(boolean success) {
        AppUtils.runOnMainThread(new HideTextRunnable(this));
    }

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new ShowTextRunnable(this));
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }
}
