/*
 * Main-thread task that hides the progress text of a BigItemImageCallback's row, without comparing
 * the view's tag.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class BigHideProgressTask implements Runnable {
    final BigItemImageCallback holder;

    BigHideProgressTask(BigItemImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.progressText.setVisibility(View.GONE);
    }
}
