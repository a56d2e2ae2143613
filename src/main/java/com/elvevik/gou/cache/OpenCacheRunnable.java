/*
 * Main-thread body posted by DiskImageCache.initCacheAsync; it executes a CloseTask, closing that
 * disk cache in background.
 */
package com.elvevik.gou.cache;

class OpenCacheRunnable implements Runnable
{
	final DiskImageCache cache;
	
	OpenCacheRunnable(DiskImageCache dic)
	{
		cache = dic;
	}
	
	@Override
	public void run()
	{
		DiskImageCache.CloseTask close = cache.new CloseTask();
		close.execute();
	}
}
