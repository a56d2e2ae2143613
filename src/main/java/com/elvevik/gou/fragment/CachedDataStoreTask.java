package com.elvevik.gou.fragment;

import java.lang.ref.WeakReference;
import java.util.List;

class CachedDataStoreTask implements Runnable {
	final CachedDataLoader loader;
	final List list;

	CachedDataStoreTask(CachedDataLoader loader, List list) {
		this.loader = loader;
		this.list = list;
	}

	@Override
	public void run() {
		// keep a strong reference only, or a weak one and persist the data to disk
		if (loader.keepInMemory) {
			loader.cachedList = list;
		} else {
			loader.cachedRef = new WeakReference<List>(list);
		}
		// Only weakly held data is written to disk; keepInMemory data never is.
		if (!loader.keepInMemory) {
			loader.writeToDisk(list);
		}
	}
}
