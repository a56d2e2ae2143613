/*
 * Click listener for one shop search result that opens ShopDetailActivity for the captured item,
 * started from the adapter's context.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.request.ShopSearchRequest.ShopSearchItem;

class SearchShopClickListener implements View.OnClickListener {

    final SearchShopResultActivity.ShopListAdapter activity;

    final ShopSearchItem item;

    SearchShopClickListener(SearchShopResultActivity.ShopListAdapter activity, ShopSearchItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(activity.context, ShopDetailActivity.class);
        // The detail screen receives the shop id under the "subappname" extra and "searchShop.do"
        // under the "refer" extra.
        it.putExtra("subappname", this.item.shopId);
        it.putExtra("refer", "searchShop.do");
        this.activity.context.startActivity(it);
    }
}
