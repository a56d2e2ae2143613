/*
 * Relays image-loading events for a view tagged with a given string to the main thread, posting
 * one runnable per event that reads this callback's fields. The start, progress and error
 * runnables act only while the progress text's tag still equals tag, so recycled views ignore old
 * loads. transform returns the bitmap as is.
 */
package com.elvevik.gou.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

class TaggedImageCallback extends EmptyCallback {
	final String tag;
	final PicWallAdapter loader;
	final TextView progressText;
	final View errorView;

	TaggedImageCallback(PicWallAdapter loader,TextView valueText,String tag,View errorView) {
		this.loader = loader;
		this.progressText = valueText;
		this.tag = tag;
		this.errorView = errorView;
	}

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }

    @Override
	public void onError() {
		AppUtils.runOnMainThread(new TaggedShowErrorRunnable(this));
	}

	@Override
	public void onProgress(int progressNumber) {
		AppUtils.runOnMainThread(new TaggedUpdateProgressRunnable(this,progressNumber));
	}
	
	@Override
	public void onFinished(boolean success) {
		AppUtils.runOnMainThread(new TaggedHideImageRunnable(this));
	}

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new TaggedShowImageRunnable(this));
    }
}
