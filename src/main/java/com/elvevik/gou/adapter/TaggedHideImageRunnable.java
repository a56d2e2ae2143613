/*
 * Hides the callback's progress text on the main thread after a load ends, without checking its
 * tag.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class TaggedHideImageRunnable implements Runnable{
	final TaggedImageCallback owner;
	
	TaggedHideImageRunnable(TaggedImageCallback owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressText.setVisibility(View.GONE);
	}
}
