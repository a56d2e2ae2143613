/*
 * Shows a list of limited-time promotion products for one category, filled first from a compressed
 * cache and otherwise from a network query of up to 50 items. A load with code 100 asks from the
 * stored lower timestamp up to the newest, while code 101 asks below the stored upper timestamp.
 * Each result is appended to the adapter and restarts a one-second countdown tick. The list
 * position survives trips to the detail screen, because a Messenger around scrollHandler lets that
 * screen report a position, which onResume and onDataDisplayed then apply. When the view is torn
 * down, the shown items are written back to the cache and the countdown stops.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.LimitPromotionAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.QueryPreferenceItemsRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitPromotionFragment extends PromotionBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

    private ListView listView;

    private LimitPromotionAdapter adapter;

    private LoadingInfoView loadingView;

    /**
     * Default category. getCacheKey replaces it with the "categoryID" argument when arguments
     * exist, and every later network load uses that value.
     */
    private String categoryId = "preference";

    /**
     * Paging bounds taken from the last non-empty result. Both stay 0 until one arrives, so a
     * first load with code 100 asks from 0 up to Long.MAX_VALUE.
     */
    private long minTimeStamp = 0;

    private long maxTimeStamp = 0;

    /**
     * Top row recorded when scrolling stops, or set by the detail screen; onDataDisplayed scrolls
     * back to it.
     */
    private int firstVisiblePosition = 0;

    /**
     * Position reported by the detail screen. It is applied once in the next onResume and then
     * reset, and -1 means nothing is pending.
     */
    private int pendingScrollPosition = AdapterView.INVALID_POSITION;

    /**
     * Drives the per-second countdown with message what 0 only, so calling removeMessages(0)
     * before a send keeps a single pending tick.
     */
    private Handler refreshHandler = new ScrollRefreshHandler(this);

    private Handler scrollHandler = new ScrollPositionHandler(this);

    private static final Logger log = LoggerFactory.getLogger("elvevik");

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        // The cast holds because QueryPreferenceItemsRequest is the only request this fragment
        // issues.
        QueryPreferenceItemsRequest.PreferenceResult preferenceResult = (QueryPreferenceItemsRequest.PreferenceResult) result;
        handleResult(preferenceResult, requestCode);
    }

    private void handleResult(QueryPreferenceItemsRequest.PreferenceResult preferenceResult, int requestCode) {
        List<ProductItem> items = preferenceResult.products;
        // The no-data page appears only when nothing is on screen yet and the server returned an
        // explicit empty list; a later empty page leaves the existing rows visible.
        if (adapter.getCount() == 0 && items != null && items.size() == 0) {
            listView.setVisibility(View.GONE);
            loadingView.showNoData();
        } else {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.addAll(items);
            if (items != null && items.size() > 0) {
                minTimeStamp = preferenceResult.maxTimestamp;
                maxTimeStamp = preferenceResult.minTimestamp;
            }
            // Code 100 fetches the newest items, so the list jumps back to the top to show them.
            if (requestCode == 100) {
                listView.setSelection(0);
            }
            // Clearing first means results that arrive within the same second do not start a
            // second once-a-second chain.
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void loadData(int requestCode) {

    }

    private void loadPromotions(String category, int requestCode) {
        requestPromotions(category, requestCode, null);
    }

    /**
     * Builds the query window from the request code. Example: with minTimeStamp 5000 and
     * maxTimeStamp 3000, code 100 sends 5000 to Long.MAX_VALUE and code 101 sends 0 to 3000. Any
     * other code sends 0 for both bounds.
     */
    private void requestPromotions(String category, int requestCode, Object initData) {
        long stime = 0;
        long etime = 0;
        // The loading page only replaces an empty list, so paging never hides rows that are
        // already shown.
        if (null == adapter || adapter.getCount() == 0) {
            showLoadingState();
        }
        if (requestCode == 101) {
            etime = maxTimeStamp;
        } else if (requestCode == 100) {
            stime = minTimeStamp;
            etime = Long.MAX_VALUE;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", 50 + "");
        params.put("imgtype", "1");
        params.put("minTimeStamp", stime + "");
        params.put("domainName", category);
        params.put("maxTimeStamp", etime + "");
        // The reply message carries the request code as its what and initData as its obj, which is
        // how 100 and 101 results are told apart.
        Message msg = handler.obtainMessage(requestCode);
        msg.obj = initData;
        new QueryPreferenceItemsRequest(getActivity(), params, msg).execute();
    }

    /**
     * Caches products as one JSON string per ProductItem, converting in both directions through
     * ProductItem's own JSON methods.
     */
    private class ProductListLoader extends CachedDataLoader {

        public ProductListLoader(Context context, boolean compress) {
            super(context, compress);
        }

        protected ProductItem parseItem(String jsonString) {
            return ProductItem.fromJson(jsonString);
        }

        protected String toJsonItem(ProductItem item) {
            return item.toJson();
        }

        @Override
        protected String serialize(Object object) {
            return toJsonItem((ProductItem) object);
        }

        @Override
        protected Object deserialize(String jsonString) {
            return parseItem(jsonString);
        }

    }

    @Override
    protected String getCacheKey() {
        // Reading the argument here also updates categoryId, so the cache key and later network
        // loads name the same category.
        Bundle args = getArguments();
        if (null != args) {
            categoryId = args.getString("categoryID");
        }
        return "promotiondata_" + categoryId;
    }

    @Override
    protected CachedDataLoader<ProductItem> createCache() {
        return new ProductListLoader(getActivity(), true);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        if (null == adapter || adapter.getCount() == 0) {
            showLoadingState();
        }
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mlg_listpromotion_view, container, false);
        return rootView;
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException ex) {
        // A failed newest-items load (code 100) swaps the list for an error page whose retry calls
        // onRefresh. Other failures keep the rows and show a toast only for error codes 1001 and
        // 1002.
        if (requestCode == 100) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(true);
        } else if (ex.getErrorCode() == 1002 || ex.getErrorCode() == 1001) {
            Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.hotlistview);
        loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
        loadingView.setRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        adapter = new LimitPromotionAdapter(getActivity(), new ArrayList<ProductItem>(), scrollHandler);
        listView.setAdapter(adapter);
    }

    @Override
    public void showData(List<ProductItem> items) {
        // An empty or null cache falls through to a network load of the newest items.
        if (items != null && items.size() > 0) {
            adapter.addAll(items);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
            log.debug("loading top data from cache，cache size：" + items.size());
        } else {
            loadPromotions(categoryId, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isAdded limits the cache write and the adapter cleanup to a fragment still attached to
        // its activity.
        if (isAdded() && null != adapter) {
            List<ProductItem> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                // The items are copied before adapter.clear() runs, so what gets saved does not
                // depend on whether getItems returns the adapter's own list.
                List<ProductItem> cacheItems = new ArrayList<ProductItem>();
                cacheItems.addAll(items);
                saveToCache(cacheItems);
            }
            adapter.clear();
            listView.setAdapter(null);
        }
        // Stops the countdown so no tick reaches the list after its view is gone.
        refreshHandler.removeMessages(0);
    }

    @Override
    public void onDataDisplayed() {
        if (firstVisiblePosition > 0) {
            listView.setSelectionFromTop(firstVisiblePosition, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
        List<ProductItem> cacheItems = adapter.getItems();

        // The detail screen gets the clicked item and every item after it, so the clicked item is
        // index 0 there. Clicking position 3 of 10 items passes 7 items.
        for (int i = position; i < cacheItems.size(); i++) {
            items.add(cacheItems.get(i));
        }

        intent.putExtra("products", items);
        Messenger messager = new Messenger(scrollHandler);
        // 用于从detail界面返回，列表直接定位到最后选择的位置
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", messager);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadPromotions(categoryId, 100);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            firstVisiblePosition = view.getFirstVisiblePosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only positions above 0 are applied; -1 means nothing is pending, and 0 is already the
        // top.
        if (pendingScrollPosition > 0) {
            listView.setSelection(pendingScrollPosition);
            pendingScrollPosition = AdapterView.INVALID_POSITION;
        }
    }

    // Updates the countdown text of the visible rows once a second
    private static class ScrollRefreshHandler extends Handler {
        /**
         * Held weakly so queued ticks do not keep a destroyed fragment alive; each use checks
         * get() again.
         */
        private WeakReference<LimitPromotionFragment> fragmentRef;

        public ScrollRefreshHandler(LimitPromotionFragment fragment) {
            fragmentRef = new WeakReference<LimitPromotionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                int start = fragmentRef.get().listView.getFirstVisiblePosition();
                int end = fragmentRef.get().listView.getLastVisiblePosition();
                // Each row's countdown view is found by its "time_<position>" tag, and whatever
                // findViewWithTag returns, null included, is passed to updateCountdown.
                for (int i = start; i <= end; i++) {
                    TextView view = (TextView) fragmentRef.get().listView.findViewWithTag("time_" + i);
                    fragmentRef.get().adapter.updateCountdown(i, view, true);
                }
                // Rescheduling inside the tick keeps the countdown running every second until
                // onDestroyView removes what 0.
                fragmentRef.get().refreshHandler.removeMessages(0);
                fragmentRef.get().refreshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Receives positions from the adapter and the detail screen. Only what 100 changes state,
     * storing arg1 both for onResume to apply and for onDataDisplayed to restore.
     */
    private static class ScrollPositionHandler extends Handler {
        private WeakReference<LimitPromotionFragment> fragmentRef;

        public ScrollPositionHandler(LimitPromotionFragment fragment) {
            fragmentRef = new WeakReference<LimitPromotionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                if (msg.what != 101 && msg.what == 100) {
                    fragmentRef.get().pendingScrollPosition = msg.arg1;
                    fragmentRef.get().firstVisiblePosition = msg.arg1;
                }
            }
        }
    }
}
