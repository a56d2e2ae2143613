/*
 * Posted by ImageLoadCallback when loading finishes; hides the progress text with GONE so it takes
 * no layout space.
 */
package com.elvevik.gou.fragment;

import android.view.View;

class ProgressHider implements Runnable {
	final ImageLoadCallback callback;

	ProgressHider(ImageLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.textView.setVisibility(View.GONE);
	}
}
