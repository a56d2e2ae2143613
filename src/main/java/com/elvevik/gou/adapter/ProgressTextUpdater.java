/*
 * Writes the load percentage, e.g. 42 as "42%", into the progress text and hides the error view,
 * only while the text's tag still equals this item's imageUrl.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ProgressTextUpdater implements Runnable {
	final ImageLoadProgressCallback callback;
	final int progress;
	ProgressTextUpdater(ImageLoadProgressCallback callback, int progress)
	{
		this.callback = callback;
		this.progress = progress;
	}
	@Override
	public void run() {
		String tag = (String)callback.progressText.getTag();
		if(callback.item.imageUrl.equals(tag))
		{
			callback.progressText.setText(progress + "%");
			callback.errorView.setVisibility(View.GONE);
		}
	}

}
