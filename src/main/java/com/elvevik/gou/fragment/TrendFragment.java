/*
 * Shows a staggered photo wall of recommended products for one category. It fills first from a
 * per-category cache and then from RecommendItemsRequest pages of 50. A refresh asks for items
 * newer than the newest seen, and a load-more asks for items older than the oldest seen. Both
 * results return through onRequestSucceeded into onDataLoaded, which fills the adapter and moves
 * the two timestamp bounds. Clicking an item opens the detail screen with a Messenger, through
 * which that screen can ask for more items or report a position to scroll to on resume. The
 * loading view and the grid swap visibility for the loading, error and empty states.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.RecommendItemsRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendFragment extends CacheFragment<ProductItem> 
        implements AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener,
        StaggeredGridView.OnLoadMoreListener, StaggeredGridView.OnRefreshListener {
    private static final Logger log = LoggerFactory.getLogger("elvevik");
    private StaggeredGridView gridView;
    private LoadingInfoView loadingInfoView;
    private PhotoWallAdapter adapter;
    /**
     * Sent as domainName in every request and used in the cache key. getCacheKey replaces this
     * default with the argument's combineAppId.
     */
    private String domainName = "Combine_Default";
    /**
     * Holds the largest maxTimestamp seen and is sent as the lower bound of a refresh; 0 means
     * nothing has been loaded yet.
     */
    private long minTimeStamp = 0;
    /**
     * Holds the smallest minTimestamp seen and is sent as the upper bound of a load-more; 0 means
     * nothing has been loaded yet.
     */
    private long maxTimeStamp = 0;
    /**
     * Grid scroll offset saved in onDestroyView and applied once in onDataDisplayed, which then
     * sets it to -1.
     */
    private int savedScrollY = 0;
    
    /**
     * Holds the fragment weakly, so the Messenger given to the detail screen does not keep a
     * destroyed fragment alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class TrendHandler extends Handler {
        private WeakReference<TrendFragment> fragmentRef;
        
        public TrendHandler(TrendFragment f) {
            fragmentRef = new WeakReference<TrendFragment>(f);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                // 101: 详情页请求加载更多；100: 详情页回传最后浏览的位置
                if (msg.what == 101) {
                    // Loads more as type 100 and passes msg.obj on as the obj of the request's
                    // message.
                    fragmentRef.get().loadData(100, false, msg.obj);
                } else if (msg.what == 100) {
                    // Only stored here; onResume scrolls to it.
                    fragmentRef.get().pendingScrollPosition = msg.arg1;
                }
            }
        }
    };
    
    /**
     * Cache that keeps each ProductItem as its JSON string and reads it back with
     * ProductItem.fromJson.
     */
    private class TrendCacheHelper extends CachedDataLoader<ProductItem> {
        public TrendCacheHelper(Context context) {
            super(context);
        }

        @Override
        protected ProductItem deserialize(String data) {
            ProductItem item = ProductItem.fromJson(data);
            return item;
        }

        @Override
        protected String serialize(ProductItem t) {
            return t.toJson();
        }

    }
    
    /**
     * -1 means there is nothing to restore. Message 100 sets it and onResume() applies it once.
     */
    private int pendingScrollPosition = -1;
    /**
     * Created once per fragment; every Messenger built in onItemClick wraps this same handler.
     */
    private Handler detailHandler = new TrendHandler(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_treaddata_fragment_new, container, false);
    }

    /**
     * Besides building the key, this sets domainName from the "param" category argument.
     * domainName changes nowhere else, so requests carry the default until this has run. For
     * example, a combineAppId of "shoes" gives the key "trenddata_shoes".
     */
    @Override
    protected String getCacheKey() {
        Bundle args = getArguments();
        if (args != null) {
            RecommendItemsRequest.RecommendCategory cat =
                    (RecommendItemsRequest.RecommendCategory) args.getSerializable("param");
            if (cat != null) {
                domainName = cat.combineAppId;
            }
        }
        return  "trenddata_" + domainName;
    }

    @Override
    protected CachedDataLoader<ProductItem> createCache() {
        return new TrendCacheHelper(getActivity());
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // The full-screen loading view appears only when nothing is shown yet, so items already on
        // screen stay visible during a refresh.
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }
    }

    @Override
    protected void onRequestSucceeded(int requestType, Object data) {
        // Types other than 100 and 101 are ignored.
        switch (requestType) {
            case 100:
            case 101:
                RecommendItemsRequest.RecommendItemsResult result = (RecommendItemsRequest.RecommendItemsResult) data;
                onDataLoaded(result, requestType);
                break;
        }
    }

    @Override
    protected void onRequestFailed(int requestType, RequestException exp) {
        // First ends whichever gesture started the request. After that, an empty wall shows the
        // error view, while a filled wall shows a toast only for error codes 1001 and 1002 and
        // stays silent on other failures.
        if (requestType == 101) {
            gridView.stopRefresh();
        } else if (requestType == 100) {
            gridView.stopLoadMore();
        }
        // adapter is set in onViewCreated, so this assumes the view has been created.
        if (adapter.getCount() == 0) {
            showErrorState();
        } else if (exp.getErrorCode() == 1002 
                || exp.getErrorCode() == 1001) {
            Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // The null check covers calls made before onViewCreated; the grid is made inactive when
        // the page is left.
        if (gridView != null) {
            gridView.setActive(false);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (gridView != null) {
            gridView.setActive(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (StaggeredGridView) view.findViewById(R.id.photoview);
        loadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
        gridView.setPullRefreshEnable(true);
        adapter = new PhotoWallAdapter(getActivity(), new ArrayList<ProductItem>());
        adapter.setDateSectionEnabled(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        gridView.setOnLoadMoreListener(this);
        loadingInfoView.setRefreshListener(this);
        // The grid starts inactive until onVisible switches it on.
        gridView.setActive(false);
    }
    
    private void showLoadingState() {
        loadingInfoView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        loadingInfoView.showLoading();
    }
    
    private void showErrorState() {
        gridView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(true);
        log.error("load trend data error");
    }
    
    private void showNoDataState() {
        // The empty view appears only while the adapter holds nothing.
        if (adapter != null && adapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showNoData();
        }
    }
    
    private void onDataLoaded(RecommendItemsRequest.RecommendItemsResult result, int requestType) {
        loadingInfoView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // When both the result and the wall are empty, this returns before anything is added.
        if ((result.items == null || result.items.size() == 0) &&
                adapter.getCount() == 0) {
            showNoDataState();
            return;
        }
        adapter.addItems(result.items);
        // A refresh scrolls back to the top. A load-more that brings no items turns pull-to-load
        // off.
        if (requestType == 101) {
            gridView.stopRefresh();
            gridView.scrollTo(0, 0);
        } else if (requestType == 100) {
            gridView.stopLoadMore();
            if (result.items == null || result.items.size() == 0) {
                gridView.setPullLoadEnable(false);
            }
        }
        // Example: a first page spanning 1000 to 2000 sets the bounds to 2000 and 1000. A
        // load-more returning 500 to 999 keeps 2000 (max of 999 and 2000) and lowers the other
        // bound to 500 (min of 500 and 1000).
        if (result.items != null && result.items.size() > 0) {
            minTimeStamp = minTimeStamp == 0 ? result.maxTimestamp : Math.max(result.maxTimestamp, minTimeStamp);
            maxTimeStamp = maxTimeStamp == 0 ? result.minTimestamp : Math.min(result.minTimestamp, maxTimeStamp);
        }
    }

    private void loadData(int type, boolean ignoreCache) {
        loadData(type, ignoreCache, null);
    }
    
    /**
     * Builds the time window from the type. Load-more sends 0 to maxTimeStamp, refresh sends
     * minTimeStamp to Long.MAX_VALUE, and any other type sends 0 to 0. For example, after pages
     * spanning 500 to 2000, a load-more asks for 0 to 500 and a refresh asks for 2000 to MAX.
     */
    private void loadData(int type, boolean ignoreCache, Object data) {
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }
        long minTime = 0;
        long maxTime = 0;
        // 100: 加载更多，101: 下拉刷新
        if (type == 100) {
            maxTime = maxTimeStamp;
        } else if (type == 101) {
            minTime = minTimeStamp;
            maxTime = Long.MAX_VALUE;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "50");
        params.put("imgtype", "1");
        params.put("minTimeStamp", String.valueOf(minTime));
        params.put("maxTimeStamp", String.valueOf(maxTime));
        params.put("domainName", domainName);
        // handler is inherited. The message's what carries the type, which matches the 100 and 101
        // cases in onRequestSucceeded and onRequestFailed.
        Message msg = handler.obtainMessage(type);
        msg.obj = data;
        RecommendItemsRequest req = new RecommendItemsRequest(getActivity(), params, msg);
        req.execute();
    }

    /**
     * Cached items are shown as if they were a refresh result. Their timestamps are copied from
     * the current bounds, so the bounds stay unchanged. On a fresh fragment both stay 0, and the
     * next refresh asks from 0. data must be an ArrayList for the cast.
     */
    @Override
    public void showData(List<ProductItem> data) {
        // 有缓存数据则直接显示
        if (data != null && data.size() > 0) {
            RecommendItemsRequest.RecommendItemsResult result = new RecommendItemsRequest.RecommendItemsResult();
            result.items = (ArrayList<ProductItem>) data;
            result.maxTimestamp = minTimeStamp;
            result.minTimestamp = maxTimeStamp;
            onDataLoaded(result, 101);
            log.debug("loading trend data from cache，cache size：" + data.size());
        } else { // 无缓存数据，则触发网络获取数据
            loadData(101, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
            long arg3) {
        // Sends the items from the clicked one to the end, plus the clicked index. For example,
        // with 30 items and a click on position 10, items 10 to 29 are sent and lastPosition is
        // 10.
        Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
        List<ProductItem> datas = adapter.getItems();
        for (int i = position; i < datas.size(); i++) {
            items.add(datas.get(i));
        }
        intent.putExtra("products", items);
        Messenger messenger = new Messenger(detailHandler);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", messenger);
        startActivity(intent);
    } 

    @Override
    public void onRefresh() {
        loadData(101, false);
    }

    @Override
    public void onLoadMore() {
        loadData(100, false);
    }

    @Override
    public void onReset() {
        // Scrolls the grid smoothly back to the top.
        gridView.smoothScrollTo(0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Items are written to the cache only when the fragment is detached. They go through a new
        // list, so the cached list is a separate object from the adapter's.
        if (isDetached() 
            && adapter != null) {
            List<ProductItem> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                List<ProductItem> datas = new ArrayList<ProductItem>();
                datas.addAll(items);
                saveToCache(datas);
            }
        }
        // The scroll offset is kept for onDataDisplayed before the adapter is emptied and removed
        // from the grid.
        savedScrollY = gridView.getScrollY();
        adapter.clearItems();
        gridView.setAdapter(null);
    }

    @Override
    public void onDataDisplayed() {
        super.onDataDisplayed();
        // An offset of 0 or -1 is skipped, so the restore happens at most once per saved value.
        if (savedScrollY > 0) {
            gridView.scrollTo(savedScrollY);
            savedScrollY = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Neither position 0 nor -1 is applied, and after one use the value is reset to -1.
        if (pendingScrollPosition > 0) {
            gridView.scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = -1;
        }
    }
    
}
