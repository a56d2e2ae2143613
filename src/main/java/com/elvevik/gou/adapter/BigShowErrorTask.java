/*
 * Main-thread task that shows the error image and hides progress for a BigItemImageCallback's row.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class BigShowErrorTask implements Runnable {
    final BigItemImageCallback holder;

    BigShowErrorTask(BigItemImageCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String oldTag = (String)holder.progressText.getTag();
        // Acts only while the row is still tagged with this product's photo url.
        if (holder.product.photoUrl.equals(oldTag)) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        }
    }
}
