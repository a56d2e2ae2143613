/*
 * LruCache that weighs each entry by CachedBitmap.size(), so maxSize bounds the summed sizes, not
 * the entry count.
 */
package com.elvevik.gou.cache;

import android.util.LruCache;

class BitmapSizedLruMap extends LruCache<String, CachedBitmap>
{
	final MemoryImageCache owner;
	
	BitmapSizedLruMap(MemoryImageCache mic, int maxSize)
	{
		super(maxSize);
		owner = mic;
	}
	
	@Override
	protected int sizeOf(String url, CachedBitmap bmp)
	{
		return bmp.size();
	}
}
