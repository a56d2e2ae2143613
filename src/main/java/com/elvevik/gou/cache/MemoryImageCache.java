/*
 * In-memory bitmap cache backed by a BitmapSizedLruMap, so capacity counts CachedBitmap.size()
 * rather than entries.
 */
package com.elvevik.gou.cache;

import android.util.LruCache;

public class MemoryImageCache extends BaseEntry
{
	private LruCache<String, CachedBitmap> lruCache;
	
	public MemoryImageCache(String cacheName, long maxSize) 
	{
		super(cacheName, maxSize);
		lruCache = new BitmapSizedLruMap(this, (int)maxSize);
	}
	
	/**
	 * Never replaces: an existing url keeps its bitmap and null is returned. The containsKey
	 * lookup also marks that entry most recently used.
	 */
	public CachedBitmap putBitmap(String url, CachedBitmap bmp) {
		if (!containsKey(url)) {
			return lruCache.put(url, bmp);
		}
		return null;
	}

	@Override
	public Object get(Object key) {
		return getBitmap((String) key);
	}

	@Override
	public Object put(Object key, Object value) {
		return putBitmap((String) key, (CachedBitmap) value);
	}

	/**
	 * resize evicts least recently used entries until the total fits the new limit.
	 */
	@Override
	public void setMaxSize(long size) {
		lruCache.resize((int) size);
	}

	@Override
	public void remove(String url) {
		lruCache.remove(url);
	}

	public CachedBitmap getBitmap(String url) {
		return lruCache.get(url);
	}

	@Override
	public boolean contains(Object key) {
		return containsKey((String) key);
	}

	@Override
	public void clear() {
		lruCache.evictAll();
	}

	public boolean containsKey(String key) {
		CachedBitmap b = getBitmap(key);
		return b != null;
	}

}
