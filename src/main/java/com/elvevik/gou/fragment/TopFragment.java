/*
 * Shows a daily top list for one category in an IOSListView backed by RecommendAdapter. Cached
 * items under "topdata_" plus the category come in through showData. When there are none,
 * loadTopData asks for items from lastDate onward and onRequestSucceeded appends them. When the
 * view is destroyed, the adapter's items are written back to the cache. The adapter sends item
 * positions to PositionHandler, and onResume scrolls to the row it computed.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvevik.gou.R;
import com.elvevik.gou.adapter.RecommendAdapter;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.DailyTopRequest;
import com.elvevik.gou.request.DailyTopRequest.DailyTopData;
import com.elvevik.gou.request.DailyTopRequest.DailyTopItem;
import com.elvevik.gou.view.IOSListView;
import com.elvevik.gou.view.IOSListView.IOSListViewListener;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopFragment extends CacheFragment<DailyTopItem> implements IOSListViewListener, RefreshListener {
	private IOSListView listView;
	private RecommendAdapter adapter;
	private LoadingInfoView loadingView;
	/**
	 * Replaced by the "categoryID" argument in getCacheKey and sent as the domainName request
	 * parameter.
	 */
	private String categoryId = "Combine_Default";
	/**
	 * Start date for the next request; 0 until a reply adds items, then the lastModify of the
	 * adapter's first item.
	 */
	private long lastDate = 0;
	private Handler positionHandler = new PositionHandler(this);
	/**
	 * Row to scroll to on the next resume; -1 means none.
	 */
	private int pendingPosition = -1;
	private static final Logger topLogger = LoggerFactory.getLogger("elvevik");
	
	private class TopLoader extends CachedDataLoader {

		public TopLoader(Context ctx) {
			super(ctx);
		}

		protected DailyTopItem parseItem(String data) {
			return DailyTopRequest.DailyTopItem.fromJson(data);
		}

		protected String serializeItem(DailyTopItem item) {
			return item.toJson();
		}

		@Override
		protected String serialize(Object item) {
			return serializeItem((DailyTopItem)item);
		}

		@Override
		protected Object deserialize(String data) {
			return parseItem(data);
		}

	}
    
	@Override
	protected String getCacheKey() {
		// Also updates categoryId, which loadTopData sends. Arguments without "categoryID" make
		// both the field and the key use null, giving "topdata_null".
		Bundle args = this.getArguments();
		if(args != null)
			categoryId = args.getString("categoryID");
		return "topdata_" + categoryId;
	}
	
	@Override
	protected CachedDataLoader<DailyTopItem> createCache() {
		return new TopLoader(getActivity());
	}

	/**
	 * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive.
	 */
	private static class PositionHandler extends Handler{
		private WeakReference<TopFragment> fragmentRef;
		public PositionHandler(TopFragment fragment){
			this.fragmentRef = new WeakReference<TopFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(fragmentRef.get()!=null && msg.what == 100){
				// Converts the item position from arg1 into a list row. Example: position 6 with
				// view type 2 gives 6 / 2 + 1 = 4. It is applied later in onResume.
				fragmentRef.get().pendingPosition = fragmentRef.get().adapter.getItemPosition(msg.arg1) / fragmentRef.get().adapter.getViewType() + 1;
			}
		}
	}
	
	@Override
	public void onReset() {
		// Scrolls to the top only when there are rows.
		if(adapter!=null && adapter.getCount()>0)
			listView.setSelection(0);
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		if(adapter == null || adapter.getCount() == 0)
			showLoading();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_top_view, container, false);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingView.showLoading();
	}
	
	private void showLoadError() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
		topLogger.error("load trend data error");
	}
	
	@Override
	protected void onRequestFailed(int requestCode, RequestException exception) {
		// Ends any pull-refresh first so the indicator never stays stuck after a failure.
		listView.stopRefresh();
		// With no rows the full error view is shown; with rows only those two error codes show a
		// toast, and other failures are silent.
		if(adapter.getCount()<=0)
			showLoadError();
		else if(exception.getErrorCode() == 1002 || exception.getErrorCode() == 1001)
            Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onRequestSucceeded(int requestCode, Object data) {
		DailyTopData topData = (DailyTopData)data;
		showTopData(topData.items);
	}

	/**
	 * Requests items from savePos up to Long.MAX_VALUE for the current category. Its reply arrives
	 * as request code 100 through the inherited handler.
	 */
	private void loadTopData(long savePos) {
		if(adapter == null || adapter.getCount() == 0)
			showLoading();
		Message msg = handler.obtainMessage(100);
		Map<String, String> params = new HashMap<String, String>();
		params.put("startDate", "" + savePos);
		params.put("endDate", "" + Long.MAX_VALUE);
		params.put("domainName", categoryId);
		new DailyTopRequest(getActivity(), params, msg).execute();
	}
	
	private void showTopData(List<DailyTopItem> trends) {
		listView.stopRefresh();
		// The no-data view is shown only when nothing is shown and the reply is an empty, non-null
		// list; a null reply falls through and shows the empty list.
		if(adapter.getCount()==0 && trends!=null &&trends.size()==0){
			listView.setVisibility(View.GONE);
			loadingView.showNoData();
			//返回空列表时显示无数据界面
		} else {
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if(trends != null && trends.size()>0){
				adapter.addItems(trends);
				// lastDate is taken from the item at position 0 after appending, whatever order
				// the adapter keeps.
				lastDate = ((DailyTopItem) adapter.getItem(0)).lastModify;
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedinstance) {
		super.onViewCreated(view, savedinstance);
		listView = (IOSListView) view.findViewById(R.id.hotlistview);
		loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		loadingView.setRefreshListener(this);
		listView.setIOSListViewListener(this);
		// Pull-up loading is switched off, which matches the empty onLoadMore.
		listView.setPullLoadEnable(false);
		// positionHandler is passed in so the adapter can post position messages back to this
		// fragment.
		adapter = new RecommendAdapter(getActivity(), new ArrayList<DailyTopRequest.DailyTopItem>(),positionHandler);
		listView.setAdapter(adapter);
	}

	@Override
	public void showData(List<DailyTopItem> set) {
		if (set != null && set.size() > 0) {
			adapter.addItems(set);
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			topLogger.debug("loading top data from cache，cache size："+set.size());
		} else loadTopData(lastDate);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null) {
			List<DailyTopItem> data = adapter.getItems();
			if (data != null && data.size() > 0) {
				// A separate copy is cached, so the adapter.clear() that follows cannot change
				// what was saved.
				List<DailyTopItem> all = new ArrayList<DailyTopItem>();
				all.addAll(data);
				saveToCache(all);
			}
			adapter.clear();
			listView.setAdapter(null);
		}
	}

	@Override
	public void onLoadMore() {

	}
	
	@Override
	public void onRefresh() {
		// A refresh asks only for items from lastDate onward, and onRequestSucceeded adds them to
		// the current rows.
		loadTopData(lastDate);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Applies a position stored by PositionHandler once and then resets it, so later resumes
		// do not scroll again.
		if(pendingPosition > 0) {
			listView.setSelectionFromTop(pendingPosition, 0);
			pendingPosition = -1;
		}
	}
}
