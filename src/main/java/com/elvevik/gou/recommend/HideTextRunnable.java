/*
 * Main-thread task that hides the progress text of its image load once the load finishes.
 */
package com.elvevik.gou.recommend;

import android.view.View;

class HideTextRunnable implements Runnable {
    final ImageLoadCallback context;

    HideTextRunnable(ImageLoadCallback context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.textView.setVisibility(View.GONE);
    }
}
