/*
 * Shows a load percentage in the callback's progress text, so 42 becomes "42%"; the value is fixed
 * when the task is created.
 */
package com.elvevik.gou.fragment;

class ProgressTextUpdater implements Runnable {
	final int percent;
	final ImageLoadCallback callback;

	ProgressTextUpdater(ImageLoadCallback callback, int percent) {
		this.callback = callback;
		this.percent = percent;
	}

	@Override
	public void run() {
		callback.textView.setText(percent + "%");
	}
}
