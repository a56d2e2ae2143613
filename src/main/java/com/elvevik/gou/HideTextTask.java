/*
 * Hides the progress text on the main thread after an image load ends, whether it succeeded or
 * not.
 */
package com.elvevik.gou;

import android.view.View;

class HideTextTask implements Runnable {

    final ProgressCallbackImpl owner;

    HideTextTask(ProgressCallbackImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.textView.setVisibility(View.GONE);
    }
}
