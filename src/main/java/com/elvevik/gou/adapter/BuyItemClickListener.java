/*
 * Forwards a click to the adapter's buyItem with the ProductItem captured when the listener was
 * created, so each bound row acts on its own item.
 */
package com.elvevik.gou.adapter;

import android.view.View;

import com.elvevik.gou.filter.ProductItem;

class BuyItemClickListener implements View.OnClickListener {
    final PhotoWallAdapter adapter;
    final ProductItem item;

    BuyItemClickListener(PhotoWallAdapter adapter, ProductItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.buyItem(this.item);
    }
}
