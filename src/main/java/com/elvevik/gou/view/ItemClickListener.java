package com.elvevik.gou.view;

import android.view.View;

import com.elvevik.gou.request.ConverRequest.ConverItem;

/**
 * Click on one of OperationView's tiles: jumps to the tile's channel item.
 */
class ItemClickListener implements View.OnClickListener {
	private final OperationView view;
	private final ConverItem item;

	ItemClickListener(OperationView view, ConverItem item) {
		this.view = view;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		view.jump(item);
	}
}
