package com.elvevik.gou.adapter;

import android.view.View;

class ProductShowImageRunnable implements Runnable{
	final ProductImageCallback owner;
	
	ProductShowImageRunnable(ProductImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		// On load start, bring back the percentage and hide the error image if the tag still matches.
		if (owner.product.photoUrl.equals(valueTag)) {
			owner.progressText.setVisibility(View.VISIBLE);
    		owner.errorImage.setVisibility(View.GONE);
		}   
	}
}
