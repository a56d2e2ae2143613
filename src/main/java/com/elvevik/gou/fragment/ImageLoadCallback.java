/*
 * Relays image-load events to a progress TextView. Progress percentages and completion, whatever
 * its flag, are posted through AppUtils.runOnMainThread as ProgressTextUpdater and ProgressHider
 * tasks. transform returns the bitmap unchanged, and start and error do nothing.
 */
package com.elvevik.gou.fragment;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

class ImageLoadCallback extends EmptyCallback {
	final KDSuitDetailFragment fragment;
	final TextView textView;

	ImageLoadCallback(KDSuitDetailFragment fragment, TextView view) {
		this.fragment = fragment;
		this.textView = view;
	}

	@Override
	public Bitmap transform(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onFinished(boolean flag) {
		AppUtils.runOnMainThread(new ProgressHider(this));
	}

	@Override
	public void onProgress(int i) {
		AppUtils.runOnMainThread(new ProgressTextUpdater(this, i));
	}

	@Override
	public void onError() {
	}
}
