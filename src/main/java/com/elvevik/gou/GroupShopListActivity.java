/*
 * Lists the shops of one group. onCreate reads the group id, name and display mode from the
 * intent, registers a local broadcast receiver and starts the first request. Results return
 * through the BaseActivity request callbacks, which switch between the loading view and the list,
 * and each success builds a new ShopListAdapter. Favorite results reach the adapter through
 * GroupShopCallback. Resume and the sync-complete broadcast ask the adapter to refresh, and idle
 * scrolling prefetches images for the visible rows.
 */
package com.elvevik.gou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.adapter.ShopListAdapter;
import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.request.GroupShopListRequest;
import com.elvevik.gou.request.GroupShopListRequest.GroupShopItem;
import com.elvevik.gou.request.GroupShopListRequest.GroupShopListResult;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupShopListActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

	private ListView listView;
	protected LoadingInfoView loadingView;
	/**
	 * Stays null until the first successful load; onResume, the scroll handler and SyncReceiver
	 * check for that.
	 */
	private ShopListAdapter adapter = null;
	private String groupId = null;
	/**
	 * Passed to each ShopListAdapter; onCreate sets it from the showmodel extra, with 1 as the
	 * default.
	 */
	private int showModel = 0;
	private SyncReceiver syncReceiver = new SyncReceiver();
	/**
	 * Kept as a field so the same callback, holding only a weak link back to this activity, goes
	 * to each new adapter.
	 */
	private MessageHandler.NoOpCallback callback = new GroupShopCallback(this);
	
	/**
	 * The only parameter sent is groupType, taken from the shopgrouptype extra with 0 when absent
	 * (extra 3 is sent as "3"); the message with what=100 travels with the request so the reply
	 * can be matched to it.
	 */
	private void loadData(String id) {
		showLoading();
		Message msg = handler.obtainMessage(100);
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupType", ""+getIntent().getIntExtra("shopgrouptype", 0));
		GroupShopListRequest request = 
				new GroupShopListRequest(this, params, msg);
		startRequest(request);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	@Override
	protected void onRequestFailed(int requestType, RequestException ex) {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingView.showError(true);
	}
	
	@Override
	protected void onRequestSucceeded(int resType, Object obj) {
		GroupShopListResult result = (GroupShopListResult)obj;
		// Each success replaces the adapter rather than appending, so a reload shows only the
		// latest items.
		adapter = new ShopListAdapter(this, (ArrayList<GroupShopItem>)result.items, showModel, callback);
		listView.setAdapter(adapter);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Although this follows super.onCreate, it still comes before setContentView, which is the
    	// call it must precede.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mlg_excellent_shop);
		loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
		listView = (ListView)this.findViewById(R.id.goodShopList);
		String name = getIntent().getStringExtra("shopgroupname");
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(name);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		loadingView.setRefreshListener(this);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		groupId = getIntent().getStringExtra("shopgroupid");
		showModel = getIntent().getIntExtra("showmodel", 1);
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.android.fenvolin.action.syncshop.complete");
    	filter.addCategory(Intent.CATEGORY_DEFAULT);
    	// Registered on the BaseActivity broadcast manager, and the same instance is unregistered
    	// in onDestroy.
    	this.getBroadcastManager().registerReceiver(syncReceiver, filter);
		loadData(groupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.getBroadcastManager().unregisterReceiver(syncReceiver);
	}
	
	/**
	 * Static, with a WeakReference, so a pending callback does not keep a finished activity alive;
	 * once the reference is cleared, onSuccess does nothing.
	 */
	private static class GroupShopCallback extends MessageHandler.NoOpCallback {

		private WeakReference<GroupShopListActivity> activity;

		public GroupShopCallback(GroupShopListActivity activity) {
			this.activity = new WeakReference<GroupShopListActivity>(activity);
		}

		@Override
		public void onSuccess(int requestType, String msg, Object obj) {
			if (activity.get() != null) {
				// A null result adds nothing; otherwise the favorite goes into the adapter and the
				// list redraws.
				if (obj != null) {
					activity.get().adapter.addFavorite(activity.get(), (FavoriteStore.ShopFavorite) obj);
					activity.get().adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShopDetailActivity.class);
		// position is used directly as the adapter index; the detail screen gets the shop's app
		// name plus a fixed refer string.
		GroupShopItem item = (GroupShopItem) adapter.getItem(position);
		intent.putExtra("subappname", item.appName);
		intent.putExtra("refer", "getAppsByGroup.do");
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		loadData(groupId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.refresh();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Prefetches only once scrolling stops, for the rows from the first to the last visible, so no
	 * images are queued mid-fling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
			ImageLoader.prefetchWithPriority(adapter.getImageUrls(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition()));
		}
	}
	
	/**
	 * An inner class so it can reach adapter; it only receives between the register in onCreate
	 * and the unregister in onDestroy.
	 */
	private class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null)
				adapter.refresh();
		}
	}
}
