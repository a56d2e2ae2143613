package com.elvevik.gou;

import android.view.View;

class ShowLoadingTask implements Runnable {
    final ProgressCallbackImpl owner;

    ShowLoadingTask(ProgressCallbackImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        String tag = (String) owner.textView.getTag();
        // Only for the current binding: shows the loading view and hides the text.
        if (owner.expectedTag.equals(tag)) {
            owner.loadingView.setVisibility(View.VISIBLE);
            owner.textView.setVisibility(View.GONE);
        }
    }
}
