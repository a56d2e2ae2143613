/*
 * Main-thread task that writes a percentage, so 42 shows as "42%", and hides the error image, but
 * only while the text view is still tagged with this load's URL.
 */
package com.elvevik.gou.recommend;

import android.view.View;

class ProgressTextUpdater implements Runnable {
    final ImageLoadCallback callback;
    final int progress;

    ProgressTextUpdater(ImageLoadCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        String tag = (String) callback.textView.getTag();
        if (callback.tag.equals(tag)) {
            callback.textView.setText(progress + "%");
            callback.errorView.setVisibility(View.GONE);
        }
    }
}
