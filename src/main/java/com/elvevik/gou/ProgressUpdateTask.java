package com.elvevik.gou;

import android.view.View;

class ProgressUpdateTask implements Runnable {

    final ProgressCallbackImpl owner;
    final int progress;

    ProgressUpdateTask(ProgressCallbackImpl owner, int progress) {
        super();
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        String tag = (String) owner.textView.getTag();
        // Updates for an earlier binding of a reused view are dropped. For example, progress 42
        // shows "42%" and hides the error view.
        if (owner.expectedTag.equals(tag)) {
            owner.textView.setText(progress + "%");
            owner.errorView.setVisibility(View.GONE);
        }
    }
}
