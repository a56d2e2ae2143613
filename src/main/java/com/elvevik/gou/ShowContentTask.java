package com.elvevik.gou;

import android.view.View;

class ShowContentTask implements Runnable {
    final ProgressCallbackImpl owner;

    ShowContentTask(ProgressCallbackImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        String tag = (String) owner.textView.getTag();
        // Only for the current binding: the text comes back and the error view is hidden.
        if (owner.expectedTag.equals(tag)) {
            owner.textView.setVisibility(View.VISIBLE);
            owner.errorView.setVisibility(View.GONE);
        }
    }
}
