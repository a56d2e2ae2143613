/*
 * Writes a load percentage such as "42%" and hides the error view, but only while the progress
 * text's tag still equals the callback's tag.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class TaggedUpdateProgressRunnable implements Runnable{
	final int progress;
	final TaggedImageCallback owner;
	
	TaggedUpdateProgressRunnable(TaggedImageCallback owner,int progress){
		this.owner = owner;
		this.progress = progress;
	}

	@Override
	public void run() {
		String valueTag = (String) owner.progressText.getTag();
		if (owner.tag.equals(valueTag)) { 
			owner.progressText.setText(progress + "%");
			owner.errorView.setVisibility(View.GONE);
		}
	}
}
