/*
 * Shows product search results for the search described by the "param" argument and pages through
 * them with CategorySearchRequest. Query parameters come from that search plus the filter options
 * of the host activity, which must be a CategoryBabyTabPager and receives each response's filter
 * in return. Through CacheFragment, items kept from an earlier view are shown first, and a network
 * load runs only when there are none. When the view is destroyed, the items go back to the cache
 * and the scroll offset is kept for the next display. Tapping an item opens BabyDetailActivity,
 * which can reply through a Messenger to load the next page or set a scroll position for onResume.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.CategoryBabyTabPager;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.CategorySearchRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search results in a staggered grid. Request code 101 reloads from page 1 and 100 fetches the
 * next page. Results are cached per search (category id and keyword) and sort key.
 */
public class CategoryBabyFragment extends CacheFragment<ProductItem> implements
			AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener, StaggeredGridView.OnLoadMoreListener, StaggeredGridView.OnRefreshListener {
	private final static Logger logger2 = LoggerFactory.getLogger("elvevik");

//--------------------------------------------------------------------
//  find component
//--------------------------------------------------------------------

	/**
	 * 瀑布流列表
	 */
	private StaggeredGridView gridView;

	/**
	 * 加载中的小人
	 */
	private LoadingInfoView loadingView;

	private PhotoWallAdapter adapter;

	/** 搜索类型 */
	private CategoryBabyTabPager.SearchParams searchParams;

    /** 当前请求的页数 */
    private int page = 1;

    /**
     * Vertical scroll offset saved in onDestroyView; -1 means there is nothing to restore, and
     * onDataDisplayed applies only positive values.
     */
    private int scrollPosition = -1;

    /** 从详情页返回后需要滚动到的位置 */
    private int pendingScrollPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_search_baby_result_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		gridView = (StaggeredGridView) view.findViewById(R.id.photoview);
		loadingView = (LoadingInfoView)view.findViewById(R.id.loadinginfoview);

		// 设置下拉刷新是否可用
		gridView.setPullRefreshEnable(false);

		// Starts empty, which makes onPreLoad and loadData show the full-screen loading view.
		adapter = new PhotoWallAdapter(getActivity(), new ArrayList<ProductItem>());

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(this);
		// 设置加载更多的监听器
		gridView.setOnLoadMoreListener(this);

		loadingView.setRefreshListener(this);

		// Inactive until onVisible, and onLeave turns it off again, so the grid is active only
		// while this page is shown.
		gridView.setActive(false);
	}

	@Override
	protected String getCacheKey() {
		Bundle args = getArguments();
		if (args != null) {
			searchParams = (CategoryBabyTabPager.SearchParams) args.getSerializable("param");
		}
        // This also sets searchParams and is first called from onCreate. Without a "param"
        // argument searchParams stays null. Category "sneaker", keyword "运动鞋" and sortKey "price"
        // give "searchbabyresult_sneaker_运动鞋_price"; a missing one counts as "null".
        return "searchbabyresult_" + searchParams.categoryId + "_" + searchParams.keyword + "_" + searchParams.sortKey;
	}

	@Override
	protected CachedDataLoader<ProductItem> createCache() {
		return new BabyCache(getActivity());
	}

	@Override
	public void onVisible() {
		super.onVisible();
		if (gridView != null) {
			gridView.setActive(true);
		}
	}

	@Override
	public void onLeave() {
		super.onLeave();
		if (gridView != null) {
			gridView.setActive(false);
		}
	}

	@Override
	public void onReload() {
    	// Only a price sort changes direction: an empty order becomes "desc" and is then flipped,
    	// so the first reload sorts ascending and later reloads alternate. sortKey must be
    	// non-null here, and any other sort key makes this a no-op.
    	if (searchParams != null) {
            if (searchParams == null || searchParams.sortKey.equals("price")) {
                if (TextUtils.isEmpty(searchParams.sortOrder)) {
                    searchParams.sortOrder = "desc";
                }

                if ("desc".equals(searchParams.sortOrder)) {
                	searchParams.sortOrder = "asc";
                } else {
                	searchParams.sortOrder = "desc";
                }
            	loadData(101);
            }
    	}
	}

	@Override
    protected void onPreLoad() {
		// 先显示loading，再加载缓存
		super.onPreLoad();
	    // Shows full-screen loading only when nothing is listed yet; otherwise the items already
	    // shown stay visible.
	    if ((adapter == null) || (adapter.getCount() == 0)) {
	        showLoading();
		}
	}

	public void refresh() {
        loadData(101);
	}

	@Override
	protected void onRequestFailed(int requestCode, RequestException ex) {
		// Stops whichever indicator the failed request had started.
		if (requestCode == 101) {
			gridView.stopRefresh();
		} else if (requestCode == 100) {
			gridView.stopLoadMore();
		}

		// With nothing listed, the error screen replaces the grid and a retry comes through
		// onRefresh. With items listed, only error codes 1001 and 1002 raise a toast, and any
		// other failure passes silently.
		if (adapter.getCount() == 0) {
			// 数据为空的时候，显示加载异常
			showLoadError();
		} else if (ex.getErrorCode() == 1002 || ex.getErrorCode() == 1001) {
			// 数据不为空，但网络出现异常
			Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRequestSucceeded(int requestCode, Object result) {
		// Request codes other than 101 and 100 are ignored.
		switch (requestCode) {
		case 101:
		case 100:
            handleResult((CategorySearchRequest.CategorySearchResult) result, requestCode);
			break;
		}
	}

	/**
	 * 显示整个UI为加载状态
	 */
	private void showLoading() {
	    loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        loadingView.showLoading();
	}

	/**
	 * 显示整个UI异常
	 */
	private void showLoadError() {
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
		logger2.error("load search data error");
	}

	private void showEmptyMessage() {
		if (adapter != null && adapter.getCount() == 0) {
			gridView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showMessage("没有搜索到相关内容");
		}
	}

	/**
	 * 更新搜索列表数据
	 * @param result
	 * @param loaderId
	 */
	private void handleResult(CategorySearchRequest.CategorySearchResult result, int loaderId) {
		// The grid is made visible first. If both the response and the adapter are empty,
		// showEmptyMessage hides it again and shows the no-results text, and page is not advanced.
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		if((result.items == null || result.items.size() == 0) && adapter.getCount() == 0){
			showEmptyMessage();
			return;
		}
		// For a 101 that came through loadData, the adapter was cleared first, so this append
		// replaces the list.
		adapter.addItems(result.items);
		// 修复刷新状态
        if (loaderId == 101) {
            gridView.stopRefresh();
            gridView.scrollTo(0, 0);
        } else if (loaderId == 100) {
            gridView.stopLoadMore();
            // An empty next page turns pull-to-load off, so no further pages are requested.
            if (result.items == null || result.items.size() == 0) {
            	gridView.setPullLoadEnable(false);
            }
        }
        // 页码自动推进
        page++;

        // page was advanced just above: a reload requests page 1 and leaves page at 2, so the next
        // load-more asks for page 2. This cast requires the host activity to be a
        // CategoryBabyTabPager.
        CategoryBabyTabPager pager = ((CategoryBabyTabPager)getActivity());
        // 重新加载筛选
        pager.initFilter(result.filter);
	}

	/**
	 * 加载数据
	 * 
	 * @param loaderId 标志数据的加载方式，刷新或加载更多
	 */
	private void loadData(int loaderId) {
	    // 重置当前页码
        if (loaderId == 101) {
            // A reload empties the list and restarts at page 1 before the parameters are built, so
            // the request carries page "1".
            if (adapter != null) {
    			adapter.clearItems();
    		}
            page = 1;
        }

        if ((adapter == null) || (adapter.getCount() == 0)) {
    	    // 显示页面Loading
            showLoading();
    	}

        Map<String, String> params = new HashMap<String, String>();
        // Fetches 50 items per page. Each search field is sent only when it is non-empty, and
        // sortKey and sortOrder go out as "sortType" and "orderBy".
        params.put("limit", "50");
        params.put("page", page + "");
        if (!TextUtils.isEmpty(searchParams.keyword)) {
            params.put("keyword", searchParams.keyword);
        }

        if (!TextUtils.isEmpty(searchParams.categoryId)) {
            params.put("categoryId", searchParams.categoryId);
        }

        if (!TextUtils.isEmpty(searchParams.title)) {
        	params.put("taobao_category_id", searchParams.title);
        }

        if (!TextUtils.isEmpty(searchParams.sortKey)) {
        	params.put("sortType", searchParams.sortKey);
        }
        
        if (!TextUtils.isEmpty(searchParams.sortOrder)) {
            params.put("orderBy", searchParams.sortOrder);
        }
        
        // 添加分页的过滤参数
        CategoryBabyTabPager pager = (CategoryBabyTabPager)getActivity();
        FilterParams filter = pager.getFilterOption();
        if (filter != null) {
            // Filter parameters are added last, so any key they share with the ones above replaces
            // the earlier value.
            params.putAll(filter.buildParams());
        }

        // The message's what carries the loader id, matching the request codes handled in the
        // callbacks.
        Message message = handler.obtainMessage(loaderId);
        CategorySearchRequest req = new CategorySearchRequest(getActivity(), params, message);
        req.execute();
	}

	@Override
	public void showData(List<ProductItem> items) {
		// Cached items are shown as if a reload had returned them, which also stops the refresh
		// indicator and scrolls to the top. An empty or null cache falls back to a network reload.
		// The cast needs the list to be an ArrayList.
		if (items != null && items.size() > 0) {
			CategorySearchRequest.CategorySearchResult result = new CategorySearchRequest.CategorySearchResult();
			result.items = (ArrayList<ProductItem>) items;

			handleResult(result, 101);
			logger2.debug("loading search data from cache，cache size：" + items.size());
		} else {
	        loadData(101);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A separate copy is handed to saveToCache, so clearItems below cannot alter it; nothing
		// is saved when the list is empty or the fragment is no longer added.
		if (isAdded() && (adapter != null)) {
			List<ProductItem> items = adapter.getItems();
			if (items != null && items.size() > 0) {
				List<ProductItem> cacheItems = new ArrayList<ProductItem>();
				cacheItems.addAll(items);
				saveToCache(cacheItems);
			}
		}
		// This offset is restored in onDataDisplayed once the cached items are shown again.
		scrollPosition = gridView.getScrollY();
		adapter.clearItems();
		gridView.setAdapter(null);
	}

	@Override
	public void onDataDisplayed() {
		super.onDataDisplayed();

		// Reset after one use, so later loads do not jump back to this offset.
		if (scrollPosition > 0) {
			gridView.scrollTo(scrollPosition);
			scrollPosition = -1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
        List<ProductItem> subItems = new ArrayList<ProductItem>();
        List<ProductItem> items = adapter.getItems();
        // Passes the clicked item and every item after it; for example, tapping position 3 of 10
        // sends items 3 to 9 (7 products) with lastPosition 3.
        for (int i = position; i < items.size(); i++) {
        	subItems.add(items.get(i));
        }
        intent.putExtra("products", (ArrayList<ProductItem>)subItems);
        // 为了返回详情后停留在相应的位置，这里返回position，再由用户操作的结果决定是否回退到该位置。
        Messenger messenger = new Messenger(messageHandler);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", messenger);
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

	/* 用于body详情页面返回显示位置 */
	private Handler messageHandler = new SearchHandler(this);

	/**
	 * Holds the fragment weakly, so a reply from the detail screen that arrives after the fragment
	 * is gone is ignored and does not keep the fragment in memory.
	 */
	private static class SearchHandler extends Handler {
		private WeakReference<CategoryBabyFragment> fragmentRef;

		public SearchHandler(CategoryBabyFragment fragment) {
			fragmentRef = new WeakReference<CategoryBabyFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentRef.get() != null) {
				// what 101 loads the next page; what 100 stores arg1 for onResume to scroll to.
				if (msg.what == 101) {
					fragmentRef.get().loadData(100);
				} else if (msg.what == 100){
					int pos = msg.arg1;
					fragmentRef.get().pendingScrollPosition = pos;
				}
			}
		}
	}

	/**
	 * Converts each item to and from JSON through ProductItem for the loader.
	 */
	private class BabyCache extends CachedDataLoader<ProductItem> {

		public BabyCache(Context ctx) {
			super(ctx);
		}

		@Override
		protected ProductItem deserialize(String json) {
			return ProductItem.fromJson(json);
		}

		@Override
		protected String serialize(ProductItem item) {
			return item.toJson();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Applied once on return and then reset; position 0 is never scrolled to because the check
		// is strictly positive.
		if (pendingScrollPosition > 0) {
			gridView.scrollToPosition(pendingScrollPosition);
			pendingScrollPosition = -1;
		}
	}
}
