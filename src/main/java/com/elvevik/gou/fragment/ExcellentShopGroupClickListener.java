/*
 * Click listener for one cell of a shop-group row: the group index is position plus offset into
 * the adapter's shopGroups, so position 2 with offset 1 opens item 3 through openShopGroup.
 */
package com.elvevik.gou.fragment;

import android.view.View;

import com.elvevik.gou.request.ShopGroupListRequest;

class ExcellentShopGroupClickListener implements View.OnClickListener {
	final ExcellentShopGroupListFragment.ShopGroupAdapter adapter;
	final int position;
	final int offset;

	ExcellentShopGroupClickListener(ExcellentShopGroupListFragment.ShopGroupAdapter adapter, int position, int offset) {
		this.adapter = adapter;
		this.position = position;
		this.offset = offset;
	}

	@Override
	public void onClick(View view) {
		ShopGroupListRequest.ShopGroup group = (ShopGroupListRequest.ShopGroup) adapter.shopGroups.get(position + offset);
		adapter.fragment.openShopGroup(group);
	}
}
