package com.elvevik.gou.recommend;

import android.view.View;

class ShowPlaceholderRunnable implements Runnable {
    final ImageLoadCallback callback;

    ShowPlaceholderRunnable(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Unlike the progress and show-text updaters, this runs without checking the URL tag.
        callback.placeholderView.setVisibility(View.VISIBLE);
    }
}
