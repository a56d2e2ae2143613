/*
 * Shows a load percentage, for example 42 as "42%", and hides the error image, but only while the
 * row's progress text is still tagged with this product's photo URL.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ProductUpdateProgressRunnable implements Runnable{
	final int progress;
	final ProductImageCallback owner;
	
	ProductUpdateProgressRunnable(ProductImageCallback owner,int progress){
		this.owner = owner;
		this.progress = progress;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		if (owner.product.photoUrl.equals(valueTag)) {
			owner.progressText.setText(progress + "%");
			owner.errorImage.setVisibility(View.GONE);
		}
	}
}
