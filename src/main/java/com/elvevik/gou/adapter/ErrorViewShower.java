/*
 * Runs on the main thread after a failed image load and shows the error view, but only while the
 * progress text is still tagged with this item's imageUrl.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ErrorViewShower implements Runnable {
	final ImageLoadProgressCallback callback;
	ErrorViewShower(ImageLoadProgressCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void run() {
		String tag = (String)callback.progressText.getTag();
		if(callback.item.imageUrl.equals(tag))
		{
			callback.errorView.setVisibility(View.VISIBLE);
			callback.progressText.setVisibility(View.GONE);
		}
	}

}
