package com.elvevik.gou.recommend;

import android.view.View;

import com.elvevik.gou.filter.ProductItem;

class ProductClickListener implements View.OnClickListener {
    final SuitFragment fragment;
    final ProductItem product;

    ProductClickListener(SuitFragment fragment, ProductItem product) {
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        fragment.openProduct(product);
    }
}
