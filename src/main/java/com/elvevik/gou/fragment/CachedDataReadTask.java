/*
 * Background read step of CachedDataLoader: uses the in-memory list if getCached has one,
 * otherwise queries data_content for rows matching the loader's tag and deserializes each,
 * dropping items that come back null. The result, which may be empty, is posted to the main thread
 * through CachedDataDeliverTask.
 */
package com.elvevik.gou.fragment;

import android.content.ContentResolver;
import android.database.Cursor;

import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

class CachedDataReadTask implements Runnable {
	final CachedDataLoader loader;

	CachedDataReadTask(CachedDataLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		List data = loader.getCached();
		if (data == null) {
			data = new ArrayList();
			ContentResolver resolver = loader.context.getContentResolver();
			Cursor c = resolver.query(FenvolinContract.CacheDataColumns.CONTENT_URI, new String[] {
					"data_content"
			}, "data_tag=?", new String[] {String.valueOf(loader.tag)}, null);
			if (c != null) {
				while (c.moveToNext()) {
					Object t = loader.deserialize(c.getString(0));
					if (t != null) {
						data.add(t);
					}
				}
				c.close();
				CachedDataLoader.LOG.debug("load data from disk cache\uFF0Ccache");
			}
		}
		AppUtils.runOnMainThread(new CachedDataDeliverTask(this, data));
	}
}
