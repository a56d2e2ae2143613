package com.elvevik.gou.adapter;

import android.view.View;

class TaggedShowLoadingRunnable implements Runnable{
	final TaggedImageCallback owner;
	
	TaggedShowLoadingRunnable(TaggedImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		// Only a row still tagged for this image swaps to the loading view.
		if (owner.tag.equals(valueTag)) {
	
			owner.loadingView.setVisibility(View.VISIBLE);
    		owner.progressText.setVisibility(View.GONE);
		}   
	}
}
