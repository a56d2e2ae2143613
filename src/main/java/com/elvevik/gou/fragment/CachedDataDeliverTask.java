/*
 * Main-thread delivery step of a cache read: hands the loaded list to the loader's callback, and
 * drops it when no callback is set.
 */
package com.elvevik.gou.fragment;

import java.util.List;

class CachedDataDeliverTask implements Runnable {
	final CachedDataReadTask readTask;
	final List data;

	CachedDataDeliverTask(CachedDataReadTask readTask, List data) {
		this.readTask = readTask;
		this.data = data;
	}

	@Override
	public void run() {
		if (readTask.loader.callback != null) {
			readTask.loader.callback.onDataLoaded(data);
		}
	}
}
