package com.elvevik.gou.adapter;

import android.view.View;

class TaggedShowImageRunnable implements Runnable{
	final TaggedImageCallback owner;
	
	TaggedShowImageRunnable(TaggedImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		// On load start, restore the progress text and hide the error view if the tag still matches.
		if (owner.tag.equals(valueTag)) {
			owner.progressText.setVisibility(View.VISIBLE);
    		owner.errorView.setVisibility(View.GONE);
		}   
	}
}
