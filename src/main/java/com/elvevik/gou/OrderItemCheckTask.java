/*
 * Deferred task that reads the ChannelItem tagged on the photo grid child at the stored index. It
 * saves the channels only if that item is selected.
 */
package com.elvevik.gou;

class OrderItemCheckTask implements Runnable {

    final OrderActivity activity;

    final int index;

    OrderItemCheckTask(OrderActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        OrderActivity.ChannelItem item = (OrderActivity.ChannelItem) activity.photoGrid.getChildAt(index).getTag();
        if (item.selected) {
            activity.saveChannels();
        }
    }
}
