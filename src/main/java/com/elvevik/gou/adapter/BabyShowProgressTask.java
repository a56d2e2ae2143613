package com.elvevik.gou.adapter;

import android.view.View;

/**
 * Starts the progress display at 0% with errorView hidden, but does nothing once the text tag
 * points at another URL.
 */
class BabyShowProgressTask implements Runnable {
    final BabyImageLoadCallback holder;

    BabyShowProgressTask(BabyImageLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String targetUrl = (String) holder.textView.getTag();
        if (holder.item.photoUrl.equals(targetUrl)) {                            
            holder.textView.setVisibility(View.VISIBLE);
            holder.errorView.setVisibility(View.GONE);
            holder.textView.setText("0%");                    
        }
    }
}
