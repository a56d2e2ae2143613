/*
 * Hides the callback's progress text on the main thread after a load ends, with no tag check.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ProductHideImageRunnable implements Runnable{
	final ProductImageCallback owner;
	
	ProductHideImageRunnable(ProductImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressText.setVisibility(View.GONE);
	}
}
