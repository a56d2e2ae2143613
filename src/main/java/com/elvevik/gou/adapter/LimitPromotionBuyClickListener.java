/*
 * Forwards a buy-button click to the adapter's openDetail, passing the product and row position
 * captured when the row was bound.
 */
package com.elvevik.gou.adapter;

import android.view.View;

import com.elvevik.gou.filter.ProductItem;

class LimitPromotionBuyClickListener implements View.OnClickListener {
    final ProductItem product;
    final int position;
    final LimitPromotionAdapter adapter;

    LimitPromotionBuyClickListener(LimitPromotionAdapter adapter,ProductItem product,int position) {
		this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.openDetail(product,position);
    }
}
