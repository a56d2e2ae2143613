/*
 * Base for fragments that show a list backed by a CachedDataLoader. onCreate asks the subclass for
 * the loader and tags it with getCacheKey, so the key must be computable at that point.
 * onActivityCreated runs onPreLoad and then the loader's load, whose callback passes the items to
 * showData and onDataDisplayed while the fragment is attached. onStop wipes the tagged provider
 * rows and the loader's own cache.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;

import java.util.List;

public abstract class CacheFragment<T> extends BaseFragment implements CachedDataLoader.DataLoadCallback<T> {

	protected final static Logger logger = LoggerFactory.getLogger("elvevik");

	private CachedDataLoader<T> cache;

	protected abstract CachedDataLoader<T> createCache();

	protected abstract String getCacheKey();

    protected void onPreLoad() {

    }

    /**
     * Deletes the provider rows whose data_tag equals the loader's tag, skipping this step when
     * the tag is empty, then clears the loader; cache must be non-null.
     */
    public synchronized void clearCache() {
    	String tag = cache.getTag();
    	if (!TextUtils.isEmpty(tag)) {
        	int conut = getActivity().getContentResolver().delete(FenvolinContract.CacheDataColumns.CONTENT_URI, "data_tag=?", new String[] { tag });
        	logger.debug("has clean the fragment cache[" + tag + "]，count:" + conut);
    	}
    	cache.clearCache();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建缓存解析器
		cache = createCache();
		if (cache != null) {
			cache.setTag(getCacheKey());
			cache.setCallback(this);
		}
	}

	/**
	 * 显示数据
	 * @param items
	 */
	public abstract void showData(List<T> items);

	@Override
	public void onDataLoaded(List<T> items) {
        // Results that arrive after the fragment is detached are dropped.
        if (getActivity() != null) {
            showData(items);
            onDataDisplayed();
        }
	}

	/**
	 * 加载缓存
	 */
	public void loadCache() {
		onPreLoad();
		if (cache != null) {
			cache.load();
		}
	}

	public void saveToCache(List<T> items) {
		if (cache != null) {
			cache.loadFromDisk(items);
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadCache();
    }

    public void onDataDisplayed() {

    }

	@Override
	public void onStop() {
		super.onStop();

		if (cache != null) {
			clearCache();
		}
	}

}
