/*
 * Main-thread task that shows the error image of its image load when loading fails.
 */
package com.elvevik.gou.recommend;

import android.view.View;

class ShowErrorRunnable implements Runnable {
    final ImageLoadCallback callback;

    ShowErrorRunnable(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.errorView.setVisibility(View.VISIBLE);
    }
}
