/*
 * Deferred task that makes ShopDetailActivity the click listener of its tip view.
 */
package com.elvevik.gou;

class ShopDetailClickBinder implements Runnable {

    final ShopDetailActivity activity;

    ShopDetailClickBinder(ShopDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tipView.setOnClickListener(activity);
    }
}
