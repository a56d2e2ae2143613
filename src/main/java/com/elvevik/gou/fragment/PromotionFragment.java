/*
 * Shows a list of promotion products for the domain name in the "categoryID" argument, paged by
 * timestamps through QueryPreferenceItemsRequest. Code 100 is refresh and fetches items newer than
 * newestTimeStamp; code 101 is load-more and fetches items older than oldestTimeStamp; each
 * non-empty reply updates both bounds. The base cache keeps items between view lifetimes:
 * showData() fills the list from it or starts a refresh, and onDestroyView() saves the list back.
 * onDataDisplayed() restores the scroll position recorded by onScrollStateChanged(). Tapping an
 * item opens BabyDetailActivity with a Messenger around PromotionHandler, which can request older
 * items or set the position to return to.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.BigPromotionAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.QueryPreferenceItemsRequest;
import com.elvevik.gou.view.IOSListView;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页大促销Fragment
 *
 */
public class PromotionFragment extends PromotionBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {

    private static final Logger logger = LoggerFactory.getLogger("elvevik");

    private IOSListView listView;

    private BigPromotionAdapter adapter;

    /**
     * Sent as the domainName parameter. It keeps this default until getCacheKey() runs with
     * arguments, and becomes null if those arguments lack "categoryID".
     */
    private String domainName = "Combine_Default";

    /**
     * Upper bound of the last non-empty reply, used as the lower bound of the next refresh; 0
     * until such a reply arrives.
     */
    private long newestTimeStamp = 0;

    /**
     * Lower bound of the last non-empty reply, used as the upper bound of the next load-more.
     */
    private long oldestTimeStamp = 0;

    /**
     * Saved when scrolling comes to rest and by PromotionHandler; onDataDisplayed() restores it
     * only when above 0.
     */
    private int firstVisiblePosition = 0;

    /**
     * -1 means none pending. Set by PromotionHandler, applied once in onResume().
     */
    private int pendingScrollPosition = -1;

    private LoadingInfoView loadingInfo;

    private Handler callbackHandler = new PromotionHandler(this);

    private void showLoadingState() {
        loadingInfo.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingInfo.showLoading();
    }

    private void requestPage(int type, Object arg) {

        long minTimestamp = 0;
        long maxTimestamp = 0;

        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }

        // Example: after a reply with minTimestamp 300 and maxTimestamp 500, load-more (101) asks
        // for 0 to 300 and refresh (100) asks for 500 to Long.MAX_VALUE. Any other code sends 0
        // for both.
        if (type == 101) {
            maxTimestamp = oldestTimeStamp;
        } else if (type == 100) {
            minTimestamp = newestTimeStamp;
            maxTimestamp = Long.MAX_VALUE;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "50");
        params.put("imgtype", "1");
        params.put("minTimeStamp", minTimestamp + "");
        params.put("domainName", domainName);
        params.put("maxTimeStamp", maxTimestamp + "");

        // The code travels in the message's what field and comes back as the type in
        // onRequestSucceeded() or onRequestFailed(); arg travels as obj.
        Message msg = handler.obtainMessage(type);
        msg.obj = arg;

        QueryPreferenceItemsRequest request = new QueryPreferenceItemsRequest(getActivity(), params, msg);
        request.execute();
    }

    private void loadPage(int type) {
        requestPage(type, null);
    }

    @Override
    protected String getCacheKey() {
        // Besides building the key, this sets domainName, which requestPage() sends. For example,
        // a "categoryID" of "abc" gives the key "promotiondata_abc".
        Bundle bundle = getArguments();
        if (bundle != null) {
            domainName = bundle.getString("categoryID");
        }
        return "promotiondata_" + domainName;
    }

    @Override
    protected CachedDataLoader<ProductItem> createCache() {
        // The true flag is passed to CachedDataLoader as useMem.
        return new ProductCache(getActivity(), true);
    }

    @Override
    public void onReset() {
        listView.setSelectionFromTop(1, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_promotion_view, container, false);
    }

    @Override
    protected void onRequestFailed(int type, RequestException ex) {
        // Stops the indicator of the failed request: 100 is refresh, 101 is load-more.
        if (type == 100) {
            listView.stopRefresh();
        } else if (type == 101) {
            listView.stopLoadMore();
        }

        // The error view replaces the list only when the list is empty. Otherwise the items stay,
        // and only error codes 1001 and 1002 produce a toast.
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            loadingInfo.setVisibility(View.VISIBLE);
            loadingInfo.showError(true);
        } else {
            // 显示Toast
            if (ex.getErrorCode() == 1002
                    || ex.getErrorCode() == 1001) {
                Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onRequestSucceeded(int type, Object data) {
        QueryPreferenceItemsRequest.PreferenceResult result =
                (QueryPreferenceItemsRequest.PreferenceResult)data;
        if (type == 101) {
            listView.stopLoadMore();
        } else if (type == 100) {
            listView.stopRefresh();
        }

        List<ProductItem> products = result.products;

        // The no-data view appears only for a non-null empty reply over an empty adapter; a null
        // product list skips it and reaches the else branch.
        if (adapter.getCount() == 0 && (products != null && products.size() == 0)) {
            listView.setVisibility(View.GONE);
            loadingInfo.showNoData();
        } else {
            loadingInfo.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // An empty load-more reply marks the end of the list.
            if (type == 101 && products.size() == 0) {
                listView.setNoMoreData();
            }
            // Passes true to the adapter only for refresh replies.
            adapter.addItems(products, type == 100);
            // An empty reply leaves both timestamps as they were, so the next request reuses the
            // same bounds. A non-empty reply of either kind replaces both.
            if (products != null && products.size() > 0) {
                newestTimeStamp = result.maxTimestamp;
                oldestTimeStamp = result.minTimestamp;
            }
            if (type == 100) {
                // After a refresh the list jumps back to the top to show the new items.
                listView.setSelectionFromTop(0, 0);
            }
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        listView = (IOSListView)rootView.findViewById(R.id.listview);
        loadingInfo = (LoadingInfoView)rootView.findViewById(R.id.loadinginfoview);

        loadingInfo.setRefreshListener(this);

        // The adapter also receives callbackHandler, the same handler that detail screens reach
        // through the Messenger.
        adapter = new BigPromotionAdapter(getActivity(), new ArrayList<ProductItem>(), callbackHandler);
        listView.setAdapter(adapter);
        listView.setIOSListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setPullRefreshEnable(false);
    }

    @Override
    public void showData(List<ProductItem> data) {
        // With no cached items this falls back to a refresh, which on a fresh fragment asks for
        // timestamps 0 to Long.MAX_VALUE. Cached items are shown without any request and leave
        // both timestamps unchanged.
        if (data == null || data.size() <= 0) {
            loadPage(100);
        } else {
            adapter.appendItems(data);
            loadingInfo.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            logger.debug("loading top data from cache，cache size：" + data.size());
        }
    }

    @Override
    protected void loadData(int type) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 保存缓存
        if (adapter != null) {
            List<ProductItem> items = adapter.getItems();
            // Only a non-empty list is saved, so an empty list is not written to the cache from
            // here.
            if (items != null && items.size() > 0) {
                // The items are copied into a new list before adapter.clear() runs below, so the
                // saved list does not depend on the adapter's own list.
                List<ProductItem> editCache = new ArrayList<ProductItem>();
                editCache.addAll(items);
                super.saveToCache(editCache);
            }

            // 清理资源
            adapter.clear();
            // Because the adapter is detached here, onDataDisplayed() sets it again before
            // restoring the position.
            listView.setAdapter(null);
        }
    }

    @Override
    public void onDataDisplayed() {
        // 显示被保存的数据
        if (firstVisiblePosition > 0) {
            // Re-attaching depends on the saved position, so when firstVisiblePosition is 0 the
            // adapter is not set again here.
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(firstVisiblePosition, 0);
        }
    }

    /**
     * Each item is stored as the JSON text from ProductItem.toJson() and read back with
     * ProductItem.fromJson().
     */
    private class ProductCache extends CachedDataLoader<ProductItem> {

        public ProductCache(Context context, boolean useMem) {
            super(context, useMem);
        }

        @Override
        protected ProductItem deserialize(String data) {
            return ProductItem.fromJson(data);
        }

        @Override
        protected String serialize(ProductItem product) {
            return product.toJson();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // WRAP HEADER VIEW
        if (position >= listView.getHeaderViewsCount()) {
            // Taps on header views do nothing. Example: with one header view, tapping position 4
            // sends items from index 3 to the end, while lastPosition stays 4, the raw list
            // position.
            Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
            ArrayList<ProductItem> data = new ArrayList<ProductItem>();
            List<ProductItem> items = adapter.getItems();

            for (int i = position - listView.getHeaderViewsCount(); i < items.size(); i++) {
                data.add(items.get(i));
            }
            intent.putExtra("products", data);
            Messenger messenger = new Messenger(callbackHandler);
            intent.putExtra("lastPosition", position);
            intent.putExtra("handler", messenger);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        loadPage(101);
    }

    @Override
    public void onRefresh() {
        loadPage(100);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Recorded only when scrolling stops; this is the position onDataDisplayed() later
            // restores.
            firstVisiblePosition = view.getFirstVisiblePosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only positions above 0 are applied, and the value is then cleared so it is applied once.
        if (pendingScrollPosition > 0) {
            listView.setSelectionFromTop(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
        }
    }

    private static class PromotionHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while the detail screen still holds
         * the Messenger; messages arriving after that are dropped.
         */
        private WeakReference<PromotionFragment> fragmentRef;

        public PromotionHandler(PromotionFragment fragment) {
            fragmentRef = new WeakReference<PromotionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                if (msg.what == 101) {
                    // Message 101 starts a load-more below oldestTimeStamp and passes msg.obj
                    // along.
                    fragmentRef.get().requestPage(101, msg.obj);
                } else if (msg.what == 100) {
                    // arg1 goes to both fields, so it is applied on resume and also kept for
                    // onDataDisplayed().
                    fragmentRef.get().pendingScrollPosition = msg.arg1;
                    fragmentRef.get().firstVisiblePosition = msg.arg1;
                }
            }
        }
    };
}
