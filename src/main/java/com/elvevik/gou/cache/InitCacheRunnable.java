/*
 * Background-thread body that DiskImageCache.ensureCache starts to open the disk cache at a
 * directory.
 */
package com.elvevik.gou.cache;

class InitCacheRunnable implements Runnable
{
	final DiskImageCache cache;
	final String directory;
	
	InitCacheRunnable(DiskImageCache dic, String dir)
	{
		cache = dic;
		directory = dir;
	}
	
	@Override
	public void run()
	{
		cache.openCache(directory);
	}
}
