/*
 * Handles a tap on one photo cell: rowStart + column is the item's index in the adapter's items,
 * e.g. row start 4 and column 1 give item 5, which goes to openDetail as the start position.
 */
package com.elvevik.gou.adapter;

import android.view.View;

import com.elvevik.gou.request.DailyTopRequest.DailyTopItem;

class RecommendClickListener implements View.OnClickListener
{
	final RecommendAdapter adapter;
	final int rowStart;
	final int column;
	RecommendClickListener(RecommendAdapter adapter, int rowStart, int column)
	{
		this.adapter = adapter;
		this.rowStart = rowStart; 
		this.column = column;
	}
	@Override
	public void onClick(View v) {
        DailyTopItem item = adapter.items.get( rowStart + column );
        adapter.openDetail( item, rowStart + column );
	}
	
}
