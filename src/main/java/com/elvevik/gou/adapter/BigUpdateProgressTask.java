/*
 * Main-thread task that writes a load percentage, such as 42 shown as 42%, into a big row's
 * progress text.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class BigUpdateProgressTask implements Runnable {
    final BigItemImageCallback holder;
    final int progress;

    BigUpdateProgressTask(BigItemImageCallback holder, int progress) {
        this.holder = holder;
        this.progress = progress;
    }

    @Override
    public void run() {
        String oldTag = (String)holder.progressText.getTag();
        // Ignored unless the row's tag still equals this product's photo url.
        if (holder.product.photoUrl.equals(oldTag)) {
            holder.progressText.setText(progress + "%");
            holder.errorView.setVisibility(View.GONE);
        }
    }
}
