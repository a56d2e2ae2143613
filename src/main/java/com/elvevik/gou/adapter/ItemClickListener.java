/*
 * Click handler that hands its stored product to TwoColumnAdapter.openProductDetail; the product
 * is fixed when the listener is created, not read from the view.
 */
package com.elvevik.gou.adapter;

import android.view.View;

import com.elvevik.gou.filter.ProductItem;

class ItemClickListener implements View.OnClickListener {
    final TwoColumnAdapter adapter;
    final ProductItem product;

    ItemClickListener(TwoColumnAdapter adapter, ProductItem product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        adapter.openProductDetail(product);
    }
}
