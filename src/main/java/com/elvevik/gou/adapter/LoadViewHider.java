/*
 * Hides the progress text and error view once loading finishes; unlike the other runnables it
 * makes no tag check.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class LoadViewHider implements Runnable {
	final ImageLoadProgressCallback callback;
	LoadViewHider(ImageLoadProgressCallback callback) {
		this.callback = callback;				
	}

	@Override
	public void run() {
		callback.progressText.setVisibility(View.GONE);
		callback.errorView.setVisibility(View.GONE);			
	}
}
