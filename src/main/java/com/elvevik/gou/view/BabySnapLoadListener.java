package com.elvevik.gou.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

/**
 * Shows the load of the product photo: the spinner and a percentage while it loads, both hidden
 * once it ends or fails. Every change is posted to the main thread.
 */
class BabySnapLoadListener extends EmptyCallback {
    final BabyDetailView view;
    final TextView progressText;
    final View progressView;

    BabySnapLoadListener(BabyDetailView view, TextView progressText, View progressView) {
        this.view = view;
        this.progressText = progressText;
        this.progressView = progressView;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void onError() {
        showProgress(View.GONE);
    }

    @Override
    public void onProgress(final int progress) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(progress + "%");
            }
        });
    }

    @Override
    public void onFinished(boolean success) {
        showProgress(View.GONE);
    }

    @Override
    public void onLoadStart() {
        showProgress(View.VISIBLE);
    }

    private void showProgress(final int visibility) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(visibility);
                progressText.setVisibility(visibility);
            }
        });
    }
}
