/*
 * Caches a list of items under a tag, both in memory and in a content provider table. Storing runs
 * CachedDataStoreTask on TaskExecutor, which keeps the list strongly or weakly in memory and, when
 * not kept in memory, rewrites the tag's rows. Loading runs CachedDataReadTask, which prefers
 * getCached and otherwise queries rows by tag, then posts CachedDataDeliverTask to the main thread
 * for the callback. Subclasses turn single items to and from strings.
 */
package com.elvevik.gou.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class CachedDataLoader<T> {
	static final Logger LOG = LoggerFactory.getLogger("elvevik");
	protected Context context;
	String tag;
	/**
	 * Weak hold used when keepInMemory is false, so the list may be collected and a later read
	 * falls back to the provider.
	 */
	WeakReference<List<T>> cachedRef = null;
	List<T> cachedList = null;
	DataLoadCallback<T> callback;
	boolean keepInMemory = false;

	public CachedDataLoader(Context context) {
		this.context = context;
	}

	public CachedDataLoader(Context context, boolean keepInMemory) {
		this.context = context;
		this.keepInMemory = keepInMemory;
	}

	public void loadFromDisk(List<T> data) {
		storeAsync(data);
	}

	private void storeAsync(List<T> cache) {
		TaskExecutor.getInstance().execute(new CachedDataStoreTask(this, cache));
	}

	/**
	 * Replaces the tag's rows in one batch: a delete by tag followed by one insert per item, so an
	 * empty list only clears the tag. Synchronized so concurrent stores on one loader do not
	 * interleave; failures are logged rather than thrown.
	 */
	synchronized void writeToDisk(List<T> cache) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder =
				ContentProviderOperation.newDelete(FenvolinContract.CacheDataColumns.CONTENT_URI);
		builder.withSelection("data_tag=?", new String[] {String.valueOf(tag)});
		operations.add(builder.build());
		for (int i = 0; i < cache.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("data_tag", tag);
			values.put("data_content", serialize(cache.get(i)));
			ContentProviderOperation.Builder insertBuilder =
					ContentProviderOperation.newInsert(FenvolinContract.CacheDataColumns.CONTENT_URI);
			insertBuilder.withValues(values);
			operations.add(insertBuilder.build());
		}
		try {
			if (operations.size() > 0) {
				context.getContentResolver().applyBatch(FenvolinContract.AUTHORITY, operations);
			}
		} catch (Exception e) {
			LOG.exception("cache data error", e);
		}
	}

	protected abstract String serialize(T t);

	private void readAsync() {
		TaskExecutor.getInstance().execute(new CachedDataReadTask(this));
	}

	public void load() {
		readAsync();
	}

	protected abstract T deserialize(String json);

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Prefers the strong list when keepInMemory is set, then the weakly held list if it has not
	 * been collected; a null result sends the read task to the provider.
	 */
	final List<T> getCached() {
		List<T> data = null;
		if (this.keepInMemory && this.cachedList != null) {
			data = this.cachedList;
		}
		if (data == null && this.cachedRef != null && this.cachedRef.get() != null) {
			data = this.cachedRef.get();
		}
		return data;
	}

	public void clearCache() {
		if (cachedRef != null) {
			cachedRef.clear();
			cachedRef = null;
		}
		if (cachedList != null) {
			cachedList = null;
		}
	}

	public void setCallback(DataLoadCallback<T> callback) {
		this.callback = callback;
	}

	public static interface DataLoadCallback<T> {
		void onDataLoaded(List<T> data);
	}
}
