/*
 * Main-thread task that shows a picture-wall row's error image and hides its progress text.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ShowErrorTask implements Runnable {
    final SuitImageCallback holder;

    ShowErrorTask(SuitImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String oldTag = (String)holder.progressText.getTag();
        // shopName holds the image url that SuitItemAdapter stored as this tag.
        if (holder.item.shopName.equals(oldTag)) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        }
    }
}
