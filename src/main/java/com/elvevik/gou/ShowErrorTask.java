package com.elvevik.gou;

import android.view.View;

class ShowErrorTask implements Runnable {
    final ProgressCallbackImpl owner;

    ShowErrorTask(ProgressCallbackImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        String tag = (String) owner.textView.getTag();
        // Only for the current binding: shows the error view and hides the text.
        if (owner.expectedTag.equals(tag)) {
            owner.errorView.setVisibility(View.VISIBLE);
            owner.textView.setVisibility(View.GONE);
        }
    }
}
