/*
 * Callable result for the retry LoadTasks that BitmapLoader builds: call() returns
 * ImageLoader.getCachedImage for the owning loader's key and this URL.
 */
package com.elvevik.gou.cache;

import java.util.concurrent.Callable;

class BitmapFetchCallable implements Callable
{
	final BitmapLoader outer;
	final String url;
	
	BitmapFetchCallable(BitmapLoader outer, String url)
	{
		this.outer = outer;
		this.url = url;
	}
	
	public CachedBitmap fetchBitmap() throws Exception
	{
		return ImageLoader.getCachedImage(outer.key, url);
	}

	@Override
	public Object call() throws Exception
	{
		return fetchBitmap();
	}
}
