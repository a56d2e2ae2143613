/*
 * On load start, makes the progress text visible if its tag still matches this item's imageUrl, so
 * a row recycled for another image is left alone.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ProgressViewShower implements Runnable {
	final ImageLoadProgressCallback callback;
	ProgressViewShower(ImageLoadProgressCallback callback) {
		this.callback = callback;		
	}

	@Override
	public void run() {
		String tag = (String)callback.progressText.getTag();
		if(callback.item.imageUrl.equals(tag))
		{
			callback.progressText.setVisibility(View.VISIBLE);
		}			
	}

}
