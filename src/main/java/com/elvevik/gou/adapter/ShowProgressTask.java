/*
 * Main-thread task that reveals a picture-wall row's progress text and hides its error image when
 * its image starts loading.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ShowProgressTask implements Runnable {
    final SuitImageCallback holder;

    ShowProgressTask(SuitImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String oldTag = (String)holder.progressText.getTag();
        // Does nothing if the row's tag no longer matches.
        if (holder.item.shopName.equals(oldTag)) {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.errorView.setVisibility(View.GONE);
        }
    }
}
