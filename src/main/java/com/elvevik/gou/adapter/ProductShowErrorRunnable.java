package com.elvevik.gou.adapter;

import android.view.View;

class ProductShowErrorRunnable implements Runnable{
	final ProductImageCallback owner;
	
	ProductShowErrorRunnable(ProductImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		// On error, show the error image and hide the percentage, but only if the tag still
		// matches.
		if (owner.product.photoUrl.equals(valueTag)) {
	
			owner.errorImage.setVisibility(View.VISIBLE);
    		owner.progressText.setVisibility(View.GONE);
		}   
	}
}
