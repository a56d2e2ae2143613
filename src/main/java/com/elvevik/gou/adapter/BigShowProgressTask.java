/*
 * Main-thread task that shows a big row's progress text and hides its error image when loading
 * starts.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class BigShowProgressTask implements Runnable {
    final BigItemImageCallback holder;

    BigShowProgressTask(BigItemImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String oldTag = (String)holder.progressText.getTag();
        // Skipped once the row is rebound to another photo url.
        if (holder.product.photoUrl.equals(oldTag)) {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.errorView.setVisibility(View.GONE);
        }
    }
}
