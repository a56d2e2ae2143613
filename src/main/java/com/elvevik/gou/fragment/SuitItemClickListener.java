/*
 * Holds a product and its container so a click opens that product's detail through the fragment's
 * openProductDetail; the clicked view is ignored.
 */
package com.elvevik.gou.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.filter.ProductItem;

class SuitItemClickListener implements View.OnClickListener {
	final KDSuitDetailFragment fragment;
	final ProductItem product;
	final ViewGroup container;

	SuitItemClickListener(KDSuitDetailFragment fragment, ViewGroup group,
			ProductItem item) {
		this.fragment = fragment;
		this.container = group;
		this.product = item;
	}

	public void onClick(View view) {
		fragment.openProductDetail(container, product);
	}
}
