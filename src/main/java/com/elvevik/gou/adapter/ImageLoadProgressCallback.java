package com.elvevik.gou.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.ThemeItemRequest.ThemeItem;

/**
 * Maps loader events to view changes, each posted through AppUtils.runOnMainThread. An error shows
 * the error view, progress updates the text, finish hides both, and a load start shows the
 * progress text.
 */
class ImageLoadProgressCallback extends EmptyCallback
{
	final ThemeColumnAdapter outer;
	final TextView progressText;
	final ThemeItem item;
	final View errorView;
	ImageLoadProgressCallback( ThemeColumnAdapter themeColumnAdapter, TextView progressText, ThemeItem item, View errorView )
	{
		this.outer = themeColumnAdapter;
		this.progressText = progressText;
		this.item = item;
		this.errorView = errorView;
	}
	
	@Override
	public Bitmap transform(Bitmap bitmap) {
		return bitmap;
	}
	
	@Override
	public void onError()
	{
		AppUtils.runOnMainThread( new ErrorViewShower( this ) );
	}
	
	@Override
	public void onProgress(int progress)
	{
		AppUtils.runOnMainThread( new ProgressTextUpdater( this, progress ) );
	}
	
	@Override
	public void onFinished(boolean success)
	{
		AppUtils.runOnMainThread( new LoadViewHider( this ) );
	}
	
	@Override
	public void onLoadStart()
	{
		AppUtils.runOnMainThread( new ProgressViewShower( this ) );
	}
	
}
