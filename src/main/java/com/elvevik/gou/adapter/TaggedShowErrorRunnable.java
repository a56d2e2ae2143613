package com.elvevik.gou.adapter;

import android.view.View;

class TaggedShowErrorRunnable implements Runnable{
	final TaggedImageCallback owner;
	
	TaggedShowErrorRunnable(TaggedImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		// Only a row still tagged for this image swaps to the error view.
		if (owner.tag.equals(valueTag)) {
	
			owner.errorView.setVisibility(View.VISIBLE);
    		owner.progressText.setVisibility(View.GONE);
		}   
	}
}
