/*
 * Opens ShopDetailActivity for one shop update when its row is tapped, passing the update's
 * combineAppId as subappname and the fixed string newArrival.do as refer, started through the
 * adapter's package-private context.
 */
package com.elvevik.gou.adapter;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.ShopDetailActivity;
import com.elvevik.gou.request.ShopUpdatesRequest;

class ShopItemClickListener implements View.OnClickListener
{
	final ShopNewArrivalAdapter adapter;
	final ShopUpdatesRequest.ShopUpdate item;
	ShopItemClickListener(ShopNewArrivalAdapter adapter, ShopUpdatesRequest.ShopUpdate item)
	{
		this.adapter = adapter;
		this.item = item;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, ShopDetailActivity.class); 
		intent.putExtra("subappname", item.combineAppId);
		intent.putExtra("refer", "newArrival.do");
		adapter.context.startActivity(intent);
	}
	
}
