/*
 * Relays image-loading events for one photo wall row to small tasks that run on the main thread.
 * Each task gets this callback, so it can reach the adapter, item, text view, error view and row
 * holder kept in the final fields.
 */
package com.elvevik.gou.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;

/**
 * The field named holder is the PhotoWallAdapter; itemHolder is the row's ViewHolder. Each loader
 * event is posted through AppUtils.runOnMainThread, and onFinished passes its success flag on.
 */
class BabyImageLoadCallback extends EmptyCallback
{

	final PhotoWallAdapter holder;
	final TextView textView;
	final ProductItem item;
	final View errorView;
	final PhotoWallAdapter.ViewHolder itemHolder;
	BabyImageLoadCallback( PhotoWallAdapter photoWallAdapter, TextView textView, ProductItem item, View errorView, final PhotoWallAdapter.ViewHolder holder )
	{
		this.holder = photoWallAdapter;
		this.textView = textView;
		this.item = item;
		this.errorView = errorView;
		this.itemHolder = holder;
	}
	
	@Override
	public Bitmap transform(Bitmap bitmap) {
		// The bitmap is returned unchanged, so the image is shown as the loader produced it.
		return bitmap;
	}
	
	@Override
	public void onError()
	{
		AppUtils.runOnMainThread( new BabyShowErrorTask( this ) );
	}
	
	@Override
	public void onProgress(int progress)
	{
		// A new task is made for each event, so each queued update keeps its own progress value.
		AppUtils.runOnMainThread( new ProgressUpdater( this, progress ) );
	}
	
	@Override
	public void onFinished(boolean success)
	{
		AppUtils.runOnMainThread( new FadeInTask( this, success ) );
	}
	
	@Override
	public void onLoadStart()
	{
		AppUtils.runOnMainThread( new BabyShowProgressTask( this ) );
	}
	
}
