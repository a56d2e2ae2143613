/*
 * Lists shop update entries, first from a cache keyed favorite_shoparrive through CacheFragment
 * and otherwise from a ShopUpdatesRequest. showData either shows the cached items or calls
 * loadShops, which sends a request whose reply goes to the callback handler with the code 300.
 * onShopsLoaded takes a result and either shows an empty message or replaces the list. onResume
 * reloads when the stored request time is over 30 minutes old, and onDestroyView saves a copy of
 * the shown items to the cache before dropping the adapter.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvevik.gou.R;
import com.elvevik.gou.adapter.ShopNewArrivalAdapter;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.MessageHandler;
import com.elvevik.gou.request.ShopUpdatesRequest;
import com.elvevik.gou.request.ShopUpdatesRequest.ShopUpdate;
import com.elvevik.gou.request.ShopUpdatesRequest.ShopUpdatesResult;
import com.elvevik.gou.view.LoadingInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopArriveTabFragment extends CacheFragment<ShopUpdate> {

	/**
	 * Set in onCreate, so loadShops and onViewCreated depend on onCreate having run first.
	 */
	private Context context;
	private ListView listView;
	ShopNewArrivalAdapter adapter;
	private MessageHandler callback = new ShopArriveTabRequest(this);
	private static final Logger logger = LoggerFactory.getDefaultLogger();
	private LoadingInfoView loadingInfoView;

	/**
	 * serialize and deserialize delegate to keyOf and parseItem, which both return null here.
	 */
	private class ShopCacheAdapter extends CachedDataLoader {
		public ShopCacheAdapter(Context context, boolean callbackPerItem) {
			super(context, callbackPerItem);
		}

		protected ShopUpdate parseItem(String json) {
			return null;
		}

		protected String keyOf(ShopUpdate item) {
			return null;
		}

		@Override
		protected String serialize(Object item) {
			return keyOf((ShopUpdate) item);
		}

		@Override
		protected Object deserialize(String json) {
			return parseItem(json);
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.mlg_shoparrival_tab, viewGroup, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	private void loadShops() {
		// The loading indicator shows only when the list is empty, so a refresh over existing rows
		// keeps them visible.
		if (adapter != null && adapter.getCount() == 0) {
			showLoading();
		}
		Map<String, String> queryParams = new HashMap<String, String>();
		// Every request sends last_update_time 0.
		queryParams.put("last_update_time", "0");
		Message message = callback.obtainMessage(300);
		new ShopUpdatesRequest(context, queryParams, message).execute();
		// The time is stored when the request is sent, not when it returns, so onResume's
		// 30-minute check counts from the send.
		PreferenceStore.putLong("SHOP_LAST_UPATE_TIME", System.currentTimeMillis());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.shoplistview);
		loadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		ArrayList<ShopUpdate> items = new ArrayList<ShopUpdate>();
		// A fresh empty adapter is built on each view creation, replacing the one that
		// clearAdapter dropped in onDestroyView.
		adapter = new ShopNewArrivalAdapter(context, items);
		listView.setAdapter(adapter);
	}

	final void showEmptyMessage() {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showMessage("亲！\n收藏店铺才有更新哦");
	}

	private void showLoading() {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showLoading();
	}

	private void clearAdapter() {
		if (adapter != null) {
			adapter.clear();
			// While the adapter is null, the null checks in loadShops, onShopsLoaded and showData
			// skip list work until onViewCreated builds a new one.
			adapter = null;
			listView.setAdapter(null);
		}
	}

	void onShopsLoaded(ShopUpdatesResult result) {
		List<ShopUpdate> shops = result.shops;
		// The empty message needs both an empty reply and no shown rows: 0 shops with 4 shown rows
		// takes the else branch and keeps the 4, while 3 shops clear the list and prepend those 3.
		if (adapter != null && shops.size() == 0 && adapter.getCount() == 0) {
			showEmptyMessage();
		} else {
			loadingInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (adapter != null && shops.size() > 0) {
				adapter.clear();
				adapter.prependItems(shops);
			}
		}

	}

	@Override
	protected String getCacheKey() {
		return "favorite_shoparrive";
	}

	@Override
	protected CachedDataLoader<ShopUpdate> createCache() {
		return new ShopCacheAdapter(getActivity(), true);
	}

	@Override
	public void showData(List<ShopUpdate> data) {
		// Cached data is prepended without clearing; null or empty data triggers a network load
		// instead.
		if (adapter != null && data != null && data.size() > 0) {
			adapter.prependItems(data);
			listView.setVisibility(View.VISIBLE);
			loadingInfoView.setVisibility(View.GONE);
		} else {
			loadShops();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Items are copied into a new list before clearAdapter runs, so the clear cannot empty the
		// list handed to saveToCache.
		List<ShopUpdate> items = adapter.getItems();
		if (items != null && items.size() > 0) {
			List<ShopUpdate> list = new ArrayList<ShopUpdate>();
			list.addAll(items);
			saveToCache(list);
		}
		clearAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing key gives 0, so the first resume ever always loads.
		long lastTime = PreferenceStore.getLong("SHOP_LAST_UPATE_TIME", 0L);
		// refresh when the last request is older than 30 minutes
		if ((System.currentTimeMillis() - lastTime) > 1800000L) {
			loadShops();
		}
		logger.debug("ShopArriveTabFragment onResume");
	}
}
