/*
 * Common state for cache entries: a name, a size and a hit counter, with remove left as a no-op.
 */
package com.elvevik.gou.cache;

/**
 * 缓存条目基类
 * 
 */
public abstract class BaseEntry<K, V> implements CacheStore<K, V> {

	protected String key;

	protected long size;

	protected int hitCount = 0;
	
	public BaseEntry(String key, long size) {
		this.key = key;
		this.size = size;
	}

	public String getName() {
		return key;
	}

	@Override
	public void setMaxSize(long maxSize) {
		// size() then returns this limit.
		this.size = maxSize;
	}

	@Override
	public void remove(String key) {
	}

	@Override
	public long size() {
		return size;
	}

}
