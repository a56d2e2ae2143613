/*
 * Main-thread task that reveals the progress text when a load starts, but only if the text view is
 * still tagged with this load's URL.
 */
package com.elvevik.gou.recommend;

import android.view.View;

class ShowTextRunnable implements Runnable {

    final ImageLoadCallback callback;

    ShowTextRunnable(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String tag = (String) callback.textView.getTag();
        if (callback.tag.equals(tag)) {
            callback.textView.setVisibility(View.VISIBLE);
        }
    }
}
