/*
 * Deferred task that makes OrderActivity the click listener of one captured view when it runs.
 */
package com.elvevik.gou;

import android.view.View;

class OrderClickBinder implements Runnable {

    final OrderActivity activity;

    final View view;

    OrderClickBinder(OrderActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.setOnClickListener(activity);
    }
}
