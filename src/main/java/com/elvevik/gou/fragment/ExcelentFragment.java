/*
 * Shows a list of shops for one group, taken from a cache when it has items and otherwise fetched
 * with GroupShopListRequest. The group id and type come from the fragment arguments, which
 * getCacheKey reads, and ShopCache stores the items as JSON. The list's first visible row is kept
 * in lastVisiblePosition when scrolling stops and restored once data is displayed. A broadcast
 * receiver registered in onCreate and released in onDestroy refreshes the adapter when a shop sync
 * completes, and onResume refreshes it as well. When the fragment is detached, onDestroyView saves
 * the current items back to the cache.
 */
package com.elvevik.gou.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvevik.gou.R;
import com.elvevik.gou.ShopDetailActivity;
import com.elvevik.gou.adapter.ShopListAdapter;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.GroupShopListRequest;
import com.elvevik.gou.request.GroupShopListRequest.GroupShopItem;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcelentFragment extends CacheFragment<GroupShopItem> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener{
	private static final Logger logger = LoggerFactory.getLogger("elvevik");
	
	private ListView listView;
	private LoadingInfoView loadingView;
	ShopListAdapter adapter;
	/**
	 * type and groupId are set only in getCacheKey(), so loadData relies on that having run first.
	 */
	private int type;
	private String groupId;
	/**
	 * First visible row, recorded when scrolling stops; 0 means nothing is restored.
	 */
	private int lastVisiblePosition=0;
	
	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingView.showLoading();
	}
	//page为1时取10条，否则取50条
	private void loadData(int page) {
		// The loading view covers the list until the reply arrives.
		showLoading();
		Message msg = handler.obtainMessage();
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", groupId);
		params.put("groupType", type + "");
		// Callers pass type as the page, so type 1 asks for 10 shops and any other type for 50.
		params.put("limit", page == 1 ? 10 + "" : 50 + "");
		GroupShopListRequest request = new GroupShopListRequest(getActivity(), params, msg);
		request.execute();
	}
	
	@Override
	protected String getCacheKey(){
		Bundle bundle = getArguments();
		if(bundle != null){
			type = bundle.getInt("type");
			groupId = bundle.getString("groupID");
		}
		// Example: groupID "12" and type 2 give excellentdata_12_2; without arguments the key
		// becomes excellentdata_null_0.
		return "excellentdata_"+groupId+"_"+type;
	}
	
	@Override
	protected CachedDataLoader<GroupShopItem> createCache(){
		return new ShopCache(getActivity(), true);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_excellent_shop_fragment, container, false);
    }
    
    @Override
	protected void onRequestFailed(int what, RequestException e) {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingView.showError(true);
	}
    
    @SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceeded(int what, Object result) {
    	GroupShopListRequest.GroupShopListResult response = (GroupShopListRequest.GroupShopListResult)result;
        // Replaces the whole list with the reply and scrolls back to the top, so a fresh load does
        // not keep an earlier position.
        adapter.replaceItems((ArrayList<GroupShopItem>)response.items);
	    loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.setSelection(0);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	IntentFilter filter = new IntentFilter();
    	// syncReceiver is registered with the sync-complete filter here and released in onDestroy(); keep
    	// the two calls paired.
    	filter.addAction("com.android.fenvolin.action.syncshop.complete");
    	filter.addCategory(Intent.CATEGORY_DEFAULT);
    	getImageLoader().registerReceiver(syncReceiver,filter);
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
    	super.onViewCreated(v, savedInstanceState);
    	listView = (ListView) v.findViewById(R.id.goodShopList);
    	loadingView = (LoadingInfoView) v.findViewById(R.id.loadinginfoview);
    	loadingView.setRefreshListener(this);
    	
    	ArrayList<GroupShopItem> tempData = new ArrayList<GroupShopItem>();
		// The adapter starts empty, and items arrive through showData from the cache or through
		// onRequestSucceeded; responseHandler is created with the fragment, so it already exists
		// here.
		adapter =  new ShopListAdapter(getActivity(), tempData, responseHandler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
	}
    
    @Override
    public void showData(List<GroupShopItem> items){
    	// Null or empty cache data falls through to a network load.
    	if(items != null && items.size() > 0){
			adapter.replaceItems(items);
			logger.debug("loading top data from cache，cache size："+items.size());
		}else{
			loadData(type);
		}
	}
    
    
	/**
	 * Converts shop items to and from JSON strings for CachedDataLoader.
	 */
	private class ShopCache extends CachedDataLoader<GroupShopItem>{

		public ShopCache(Context context,boolean enableGroupAll) {
			super(context, enableGroupAll);
		}

		@Override
		protected GroupShopItem deserialize(String jsonItem) {
			return GroupShopItem.fromJson(jsonItem);
		}

		@Override
		protected String serialize(GroupShopItem item) {
			return item.toJson();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a detached fragment saves and clears; a view destroyed while still attached keeps
		// its adapter contents.
		if(isDetached() && adapter != null){
			List<GroupShopItem> items = adapter.getItems();
			if(items != null && items.size() > 0){
				// Copied before clearAll() runs, so the saved list is unaffected if getItems()
				// returns the adapter's own list.
				List<GroupShopItem> topData = new ArrayList<GroupShopItem>();
				topData.addAll(items);
				saveToCache(topData);
			}
			adapter.clearAll();
			listView.setAdapter(null);
		}
	}
	
	@Override
	public void onDataDisplayed() {
		if(lastVisiblePosition > 0){
			// setSelection puts this row at the top, so the restore starts from the row that was
			// first on screen.
			listView.setSelection(lastVisiblePosition);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long position) {
		Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
    	// Reads the item from the list's adapter at the clicked position; the list has no header
    	// views, so pos matches adapter order.
    	GroupShopItem  bean = (GroupShopItem) listView.getAdapter().getItem(pos);
    	intent.putExtra("subappname", bean.appName);
    	intent.putExtra("refer", "getAppsByGroup.do");
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		loadData(type);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	

	/**
	 * Refreshes the adapter when the sync-complete broadcast arrives; the null check covers
	 * broadcasts that come before onViewCreated has built it.
	 */
	private class SyncReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(adapter != null){
				adapter.refresh();
			}
		}
	}
	
	/**
	 * Created along with the fragment instance, so it already exists when onCreate registers it.
	 */
	private SyncReceiver syncReceiver = new SyncReceiver();
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){
			// Only idle states are recorded, so rows passed during a fling are ignored.
			lastVisiblePosition = view.getFirstVisiblePosition();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null){
			adapter.refresh();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getImageLoader().unregisterReceiver(syncReceiver);
	}
	
	private Handler responseHandler = new ExcelentResponseHandler(this);
}
