/*
 * Main-thread task that hides a picture-wall row's progress text, without comparing the view's tag
 * first.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class HideProgressTask implements Runnable {
    final SuitImageCallback holder;

    HideProgressTask(SuitImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.progressText.setVisibility(View.GONE);
    }
}
