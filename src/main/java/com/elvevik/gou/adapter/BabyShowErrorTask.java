package com.elvevik.gou.adapter;

import android.view.View;

/**
 * Shows errorView and hides the progress text, but only while the text tag still matches the item's
 * photoUrl.
 */
class BabyShowErrorTask implements Runnable {
    final BabyImageLoadCallback holder;

    BabyShowErrorTask(BabyImageLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String targetUrl = (String) holder.textView.getTag();
        if (holder.item.photoUrl.equals(targetUrl)) {                            
            holder.errorView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
        }
    }
}
