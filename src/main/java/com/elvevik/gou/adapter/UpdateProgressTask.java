/*
 * Main-thread task that writes a picture-wall load percentage, such as 75 shown as 75%, into the
 * row's progress text.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class UpdateProgressTask implements Runnable {
    final SuitImageCallback holder;
    final int progress;

    UpdateProgressTask(SuitImageCallback holder, int progress) {
        this.holder = holder;
        this.progress = progress;
    }

    @Override
    public void run() {
        String oldTag = (String)holder.progressText.getTag();
        // Skipped once the row is tagged with another url.
        if (holder.item.shopName.equals(oldTag)) {
            holder.progressText.setText(progress + "%");
            holder.errorView.setVisibility(View.GONE);
        }
    }
}
