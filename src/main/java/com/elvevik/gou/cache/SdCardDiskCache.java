package com.elvevik.gou.cache;

/**
 * DiskImageCache on external storage, the third level of LayeredCache. It is off while the storage
 * is not mounted; a directory that was null at start is looked up again once it is.
 */
public class SdCardDiskCache extends DiskImageCache
{
	public SdCardDiskCache(String directory, String cacheName)
	{
		super(directory, cacheName);
	}
	
	@Override
	protected String getDefaultDirectory()
	{
		return LayeredCache.getExternalCacheDir();
	}
	
	@Override
	protected boolean isEnabled()
	{
		return CacheUtil.isExternalStorageMounted();
	}
}
