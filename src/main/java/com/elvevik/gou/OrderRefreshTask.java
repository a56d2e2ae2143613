/*
 * Deferred task that asks OrderActivity to show its one-time tip when run.
 */
package com.elvevik.gou;

class OrderRefreshTask implements Runnable {

    final OrderActivity activity;

    OrderRefreshTask(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showTipOnce();
    }
}
