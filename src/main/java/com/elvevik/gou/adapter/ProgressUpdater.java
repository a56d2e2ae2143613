/*
 * Runnable that writes a load percentage into the progress text and hides the error view. It does
 * this only while the text's tag still equals the item's photoUrl, so a row rebound to another URL
 * is left alone.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ProgressUpdater implements Runnable {
    final BabyImageLoadCallback holder;
    final int percent;

    ProgressUpdater(BabyImageLoadCallback holder, int percent) {
        this.holder = holder;
        this.percent = percent;
    }

    @Override
    public void run() {
        String targetUrl = (String) holder.textView.getTag();
        if (holder.item.photoUrl.equals(targetUrl)) {
            holder.textView.setText(percent + "%");
            holder.errorView.setVisibility(View.GONE);            
        }
    }
}
