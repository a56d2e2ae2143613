/*
 * Shows a category's recommended products in a pull-to-refresh staggered grid, with a header
 * chosen by the "index" argument. Items come first from the per-category cache through showData,
 * then from QueryRecommendItemsRequest. Replies arrive in onRequestSucceeded or onRequestFailed,
 * keyed by what: 100 for older items, 101 for newer items, 102 for ads. onDataLoaded adds the
 * items to the adapter and widens the minTimeStamp/maxTimeStamp window, which the next requestData
 * builds its query from. An opened detail screen talks back through MessageHandler, either asking
 * for more items or giving a position to scroll to on resume.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.AdRequest;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.request.QueryRecommendItemsRequest;
import com.elvevik.gou.view.AdvertiseViewPager;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.OperationView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends CacheFragment<ProductItem> implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener, StaggeredGridView.OnLoadMoreListener,
		StaggeredGridView.OnRefreshListener, StaggeredGridView.OnScrollChangedListener {
	private PhotoWallAdapter adapter;
	private StaggeredGridView photoGrid;
	private LoadingInfoView loadingInfoView;
	private AdvertiseViewPager adViewPager;
	private ViewGroup coverContainer;
	View scrollTipView;
	
	/**
	 * Bounds of all items loaded so far. 0 means nothing has been loaded yet, and onDataLoaded
	 * treats it as unset.
	 */
	private long maxTimeStamp = 0;
	private long minTimeStamp = 0;
	
	/**
	 * Serves two purposes: the offset restored in onDataDisplayed(), and the highest offset seen by
	 * onScrollChanged.
	 */
	private int savedScrollY = 0;//记录GridView的滚动位置
	
	/**
	 * Grid position to scroll to on the next onResume; -1 means there is none.
	 */
	private int pendingScrollPosition = -1;
	
	//滚动多远，显示提示
	private static final int scrollThreshold = AppUtils.getScreenHeight(AppUtils.getAppContext()) * 4;

	private Handler messageHandler = new MessageHandler(this);

	// The item pager's reply Messenger while its load-more runs (the request's msg.obj carries the result).
	private Messenger pagerMessenger;
	
	/**
	 * The weak reference keeps a queued message from holding the fragment. what 101 reloads newer
	 * items and passes msg.obj along. what 100 stores arg1 so onResume() can scroll there later.
	 */
	private static class MessageHandler extends Handler {
		private WeakReference<MainFragment> fragmentRef; 
		public MessageHandler(MainFragment fragment){
			fragmentRef = new WeakReference<MainFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			if(fragmentRef.get() != null){
				// what 101 calls requestData with 100, which asks for items older than
				// minTimeStamp. msg.obj, the sender's Messenger, is kept so the result can be sent
				// back to it.
				if(msg.what == 101) {
					fragmentRef.get().requestData(100, msg.obj);
				}else if(msg.what == 100) {
					fragmentRef.get().pendingScrollPosition = msg.arg1;
				}
			}
		}
	}
	
	private void setupHeaderViews() {
		// Index 0 gets the ad banner header. Index 1 gets an OperationView, but only when exactly
		// four editable channels exist. Any other index gets no header.
		int index = getArguments().getInt("index");
		if(index == 0) {
			coverContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.mlg_cover_ad, null);
			adViewPager = (AdvertiseViewPager) coverContainer.findViewById(R.id.adviewpager);
			photoGrid.addHeaderView(coverContainer);
			// The cover container is registered with the grid, with the activity, and with a
			// MainPagerFragment parent through their intercept-view methods.
			photoGrid.setIntereptView(coverContainer);
            ((MainActivity)getActivity()).setIntereptView(coverContainer);
            if(getParentFragment() instanceof MainPagerFragment) {
                ((MainPagerFragment)getParentFragment()).addInterceptView(coverContainer);
            }
			
			// The ratio saved by showAdvertise sizes the banner before ads arrive; 0.36 is used
			// until one has been stored.
			float ratio = PreferenceStore.getFloat("radio", 0.36f);
			if(ratio > 0) {
				setAdHeightRatio(ratio);
			}
			
			loadAdvertise();
		}else if(index == 1) {
			List<ConverRequest.ConverItem> items = AppUtils.getEditableChannels();
			if(items != null && items.size() == 4) {
				OperationView view = new OperationView(getActivity(), items);
				photoGrid.addHeaderView(view);
			}
		}
	}
	
	private void loadAdvertise() {
		// Ads already held in AdRequest.ads are shown from a copy without any request. Otherwise a
		// 102 request goes out with adType 3, the channel and the ad version.
		if(AdRequest.ads != null) {
			List<AdRequest.AdItem> items = new ArrayList<AdRequest.AdItem>();
			items.addAll(AdRequest.ads);
			showAdvertise(items);
		}else {
			Message msg = handler.obtainMessage(102);
			Map<String, String> params = new HashMap<String, String>();
			params.put("adType", "3");
			String channel = AppUtils.getTtidParam(getActivity());
			params.put("ttid", channel);
			params.put("version", AppUtils.getAdVersion());
			new AdRequest(getActivity(), params, msg).execute();
		}
	}
	
	private void showLoading() {
		if(loadingInfoView != null) {
			loadingInfoView.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
			loadingInfoView.showLoading();
		}
	}
	
	private void showNoData() {
		if(loadingInfoView != null) {
			photoGrid.setVisibility(View.GONE);
			loadingInfoView.setVisibility(View.VISIBLE);
			loadingInfoView.showNoData();
		}
	}
	
	private void showScrollTip() {
		// Shows the tip only while the stored flag is true and clears the flag right after.
		// MainFragmentClickTask is posted to run 1500 ms later.
		if(PreferenceStore.getBoolean("should_show_scroll_tip", true)) {
			scrollTipView.setVisibility(View.VISIBLE);
			scrollTipView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.mlg_fade_in));
			scrollTipView.postDelayed(new MainFragmentClickTask(this), 1500);
			
			PreferenceStore.putBoolean("should_show_scroll_tip", false);
		}
	}
	
	private void setAdHeightRatio(double ratio) {
		if(adViewPager != null) {
			LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams)adViewPager.getLayoutParams();
			// Height is the screen width times the ratio, rounded: a 1080 px wide screen with
			// ratio 0.36 gives round(388.8) = 389 px.
			adParams.height = (int) Math.round(AppUtils.getScreenWidth(getActivity())* ratio);
			adViewPager.setLayoutParams(adParams);
		}
	}

	private void loadData(int what) {
		requestData(what, null);
	}
	
	// what: 100 loads older items, 101 reloads newer ones
	private void requestData(int what, Object obj) {
		// The loading view replaces the grid only when nothing is shown, so a refresh over
		// existing items keeps them visible.
		if(adapter == null || adapter.getCount() == 0) {
			showLoading();
		}
		// These locals shadow the fields. With fields min 500 and max 900, what 100 queries 0 to
		// 500 and what 101 queries 900 to Long.MAX_VALUE. Any other what queries 0 to 0.
		long minTimeStamp = 0;
		long maxTimeStamp = 0;
		if(what == 100) {
			maxTimeStamp = this.minTimeStamp;
		}else if(what == 101){
			minTimeStamp = this.maxTimeStamp;
			maxTimeStamp = Long.MAX_VALUE;
		}
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "50");
        params.put("imgtype", "1");
        params.put("minTimeStamp", String.valueOf(minTimeStamp));
        params.put("maxTimeStamp", String.valueOf(maxTimeStamp));
        params.put("domainName", getArguments().getString("categoryID"));
        // The reply returns to onRequestSucceeded or onRequestFailed carrying the same what.
        Message msg = handler.obtainMessage(what);
        // Only a call from MessageHandler passes a Messenger. A plain refresh or load-more leaves
        // any earlier Messenger in place.
        if(obj != null) {
            pagerMessenger = (Messenger) obj;
        }
        new QueryRecommendItemsRequest(getActivity(), params , msg).execute();
	}
	
	private void onDataLoaded(int what, Object result) {
		loadingInfoView.setVisibility(View.GONE);
		photoGrid.setVisibility(View.VISIBLE);
		QueryRecommendItemsRequest.RecommendResult infoResult = (QueryRecommendItemsRequest.RecommendResult)result;
		
		// The no-data view appears only when the reply is empty and nothing is shown yet. An empty
		// reply over existing items keeps those items.
		if((infoResult.products == null || infoResult.products.size() == 0) &&adapter.getCount() == 0) {
			showNoData();
		}else {
			boolean updateIndex = (what == 101);
	        // updateIndex is true only for refresh results.
	        adapter.addItemsAt(infoResult.products, updateIndex);
			if(what == 101) {
				photoGrid.stopRefresh();
				// After a refresh the grid returns to the top.
				photoGrid.scrollTo(0,0);
			}else if (what == 100) {
				photoGrid.stopLoadMore();
				// An empty page of older items ends paging, so pull-to-load is switched off.
				if(infoResult.products == null || infoResult.products.size() == 0) {
					photoGrid.setPullLoadEnable(false);
				}
				if(pagerMessenger != null) {
					try {
						// The pager receives this page's products as msg.obj with what 0. The
						// Messenger is then cleared so later load-mores do not reply to it.
						pagerMessenger.send(Message.obtain(null, 0, infoResult.products));
					} catch (Exception e) {
						logger.error("send loaded items to the pager error");
					}
					pagerMessenger = null;
				}
			}
			// The window only grows, and only from non-empty replies; the names here are the
			// fields. With max 900 and a reply max of 1200, max becomes 1200. With min 500 and a
			// reply min of 300, min becomes 300.
			if(infoResult.products != null && infoResult.products.size()>0){
			    this.maxTimeStamp = maxTimeStamp == 0 ? infoResult.maxTimestamp : Math.max(infoResult.maxTimestamp, maxTimeStamp);
			    this.minTimeStamp = minTimeStamp == 0 ? infoResult.minTimestamp : Math.min(infoResult.minTimestamp, minTimeStamp);
			}
			// After a refresh, auto-play starts only if the banner has pages.
			if(adViewPager != null && what == 101 && adViewPager.getCount() > 0) {
				adViewPager.startAutoPlay();
			}
			
			if(what == 101 && getParentFragment() instanceof MainPagerFragment) {
				((MainPagerFragment)getParentFragment()).updateTabs();
			}
		}
	}
	
	private void showAdvertise(List<AdRequest.AdItem> items) {
		// An empty ad list hides the banner.
		if(adViewPager != null && items != null && items.size() == 0) {
			adViewPager.setVisibility(View.GONE);
		}else {
			AdvertiseViewPager.AdvertisePagerAdapter pagerAdapter = new AdvertiseViewPager.AdvertisePagerAdapter(getActivity(), items,
					"gtb_index");
			adViewPager.setPagerAdapter(pagerAdapter);
			adViewPager.setShowIndicator(true);
			adViewPager.setVisibility(View.VISIBLE);
			// Auto-play waits until the grid has items. If it has none yet, onDataLoaded starts it
			// after the first refresh.
			if(adapter != null && adapter.getCount() > 0) {
				adViewPager.startAutoPlay();
			}
			if(items != null && items.size() > 0) {
				// The first ad's ratio sizes the banner and is saved under "radio" for
				// setupHeaderViews to use the next time.
				setAdHeightRatio(items.get(0).ratio);
				PreferenceStore.putFloat("radio", (float) items.get(0).ratio);
			}
		}
	}
	
	@Override
    protected String getCacheKey() {
        // Gives one cache per category id.
        return "mainfragment_" + getArguments().getString("categoryID");
    }
	
	@Override
	protected CachedDataLoader<ProductItem> createCache() {
		return new ProductCacheLoader(getActivity());
	}

	@Override
	public void onReset() {
		// Returns the grid to the top.
		photoGrid.scrollTo(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_main_fragment, container, false);
	}

	@Override
	protected void onRequestFailed(int what, RequestException exception) {
		// A failed ad request hides the banner. Any other failure stops the pull indicator that
		// matches its what.
		if(adViewPager != null && what == 102) {
			adViewPager.setVisibility(View.GONE);
		}else {
			if(what == 101) {
				photoGrid.stopRefresh();
			}else if(what == 100) {
				photoGrid.stopLoadMore();
			}
			// With no items, the error view replaces the grid. With items, only network codes 1001
			// and 1002 give a toast; other errors show nothing.
			if(adapter.getCount() == 0) {
				photoGrid.setVisibility(View.GONE);
				loadingInfoView.setVisibility(View.VISIBLE);
				loadingInfoView.showError(true);
			}else {
				if(exception.getErrorCode() == 1002 || exception.getErrorCode() == 1001) {
					Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
				}
			}
			logger.error("load trend data error");
		}
	}

	@Override
	protected void onRequestSucceeded(int what, Object result) {
		if(what == 101 || what == 100) {
			onDataLoaded(what, result);
		}else if(what == 102) {
			// A copy, as in loadAdvertise: clearing the banner must not empty the shared AdRequest.ads.
			showAdvertise(new ArrayList<AdRequest.AdItem>((ArrayList<AdRequest.AdItem>) result));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		photoGrid = (StaggeredGridView) view.findViewById(R.id.photoview);
		loadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		scrollTipView = view.findViewById(R.id.tipparent);
		photoGrid.setPullRefreshEnable(true);
		photoGrid.setPullLoadEnable(true);
		
		// Header views are added before the adapter is attached to the grid.
		setupHeaderViews();
		adapter = new PhotoWallAdapter(getActivity(), new ArrayList<ProductItem>());
		photoGrid.setAdapter(adapter);
		adapter.setDateSectionEnabled(true);
		photoGrid.setOnItemClickListener(this);
		photoGrid.setOnRefreshListener(this);
		photoGrid.setOnLoadMoreListener(this);
		
		// The scroll listener is registered only while the tip has not yet been shown.
		if(PreferenceStore.getBoolean("should_show_scroll_tip", true)) {
		    photoGrid.setOnScrollChangedListener(this);
		}
		
		loadingInfoView.setRefreshListener(this);
		
		LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_home);
	}
	
	/**
	 * Cached items are shown as a 101 result bounded by their own timestamps, as a network result
	 * is, so a new fragment pages on from them. An empty or null cache starts a network refresh
	 * instead.
	 */
	@Override
	public void showData(List<ProductItem> products) {
		if(products != null && products.size() > 0) {
			QueryRecommendItemsRequest.RecommendResult result = new QueryRecommendItemsRequest.RecommendResult();
			result.products = (ArrayList<ProductItem>) products;
			// Starting minTimestamp at Long.MAX_VALUE lets the first item set it. Items with
			// timestamps 300, 900 and 500 give a minimum of 300 and a maximum of 900.
			result.minTimestamp = Long.MAX_VALUE;
			for(ProductItem item : products) {
				result.maxTimestamp = Math.max(item.timestamp, result.maxTimestamp);
				result.minTimestamp = Math.min(item.timestamp, result.minTimestamp);
			}
			onDataLoaded(101, result);
			logger.debug("loading main data from cache，cache size：" + products.size());
		}else {
			loadData(101);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// When isDetached() holds, a copy of the items is saved to the cache. The adapter is then cleared
		// and the view references are dropped, so nothing outlives the view.
		if(isDetached() && adapter != null) {
			List<ProductItem> products = adapter.getItems();
			if(products != null && products.size() > 0) {
				List<ProductItem> cache = new ArrayList<ProductItem>();
				cache.addAll(products);
				saveToCache(cache);
			}
		}
		if(adapter != null) {
			// The offset is kept for onDataDisplayed to restore once the view is rebuilt.
			savedScrollY = photoGrid.getScrollY();
			adapter.clearItems();
			photoGrid.setAdapter(null);
		}
		
		
		if(adViewPager != null) {
			adViewPager.stopAutoPaly();
			adViewPager.clearAllData();
		}
		loadingInfoView = null;
		adViewPager = null;
		scrollTipView = null;
	}

	@Override
	public void onDataDisplayed() {
		super.onDataDisplayed();
		// Restores the offset once; setting it to -1 stops a later call from scrolling again.
		if(adapter != null && savedScrollY > 0) {
			photoGrid.scrollTo(savedScrollY);
			savedScrollY = -1;
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the tip with a fade-out and removes its click listener so the tip is dismissed
		// only once.
		scrollTipView.setVisibility(View.GONE);
		scrollTipView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.mlg_fade_out));
		scrollTipView.setOnClickListener(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
		// The detail screen gets the items from the clicked one to the end of the list, so its
		// first item is the clicked one. lastPosition and the Messenger let it ask for more items
		// or report a position back.
		ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
		List<ProductItem> list = adapter.getItems();
		for (int i = position; i < list.size(); i++) {
			productItems.add(list.get(i));
		}
		intent.putExtra("products", productItems);
        Messenger handler = new Messenger(messageHandler);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", handler);
        startActivity(intent);
	}
	
	@Override
    public void onLoadMore() {
	    loadData(100);
    }
	
	@Override
	public void onRefresh() {
		loadData(101);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	    // savedScrollY tracks the deepest offset reached. Scrolling back up by more than
	    // scrollThreshold shows the tip and makes the current offset the new mark. On a 1920 px
	    // tall screen the threshold is 7680, so going from 10000 back to 2000 (a change of 8000)
	    // shows the tip.
	    if(t > savedScrollY) {
	        savedScrollY = t;
	    }else if(savedScrollY - t > scrollThreshold) {
	        showScrollTip();
	        savedScrollY = t;
	    }
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // 0 and -1 are both ignored, so only positions above the first are restored. Auto-play
	    // starts here and stops in onPause().
	    if(pendingScrollPosition > 0) {
    	    photoGrid.scrollToPosition(pendingScrollPosition);
    	    pendingScrollPosition = -1;
	    }
	    if(adViewPager != null) {
	        adViewPager.startAutoPlay();
	    }
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    if(adViewPager != null) {
	        // Stops auto-play while the fragment is paused; onResume restarts it.
	        adViewPager.stopAutoPaly();
	    }
	}
	
	/**
	 * Each item is cached as its own JSON string through ProductItem.toJson and fromJson.
	 */
	private class ProductCacheLoader extends CachedDataLoader<ProductItem> {

        public ProductCacheLoader(Context context) {
            super(context);
        }

        @Override
        protected ProductItem deserialize(String item) {
            return ProductItem.fromJson(item);
        }

        @Override
        protected String serialize(ProductItem object) {
            return object.toJson();
        }
	    
	}
}
