/*
 * Shows a paged product grid for the category in the "categoryID" argument, using SearchRequest.
 * Every fetch goes through requestPage(), and its message code comes back to onRequestSucceeded()
 * or onRequestFailed(). Code 101 is used for the first load and for pull-to-refresh, and 100 for
 * load-more; both share the page counter. Tapping an item opens BabyDetailActivity with a
 * Messenger around PayAfterHandler. That activity can then ask for another page or leave a scroll
 * position for onResume() to apply.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.WebViewActivity;
import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppConfig;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.SearchRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayAfterFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadingInfoView.RefreshListener, StaggeredGridView.OnLoadMoreListener, StaggeredGridView.OnRefreshListener {

    private LoadingInfoView loadingInfo;

    ImageView guangImage;

    private StaggeredGridView photoWall;

    private PhotoWallAdapter adapter;

    /**
     * Page number sent with the next request. It starts at 0, handleResponse() increments it after
     * every reply that reaches the grid (refresh replies included), and nothing resets it.
     */
    private int page = 0;

    /**
     * -1 means no pending scroll. PayAfterHandler sets it from message 100, and onResume() applies it.
     */
    private int scrollPosition = -1;

    /**
     * onItemClick() wraps this in a Messenger so the detail activity can send messages back; it
     * holds the fragment only weakly.
     */
    private Handler callbackHandler = new PayAfterHandler(this);

    /**
     * Called only while the grid is empty, so a refresh or load-more over existing items keeps
     * them visible instead of swapping in the spinner.
     */
    private void showLoadingState() {
        loadingInfo.setVisibility(View.VISIBLE);
        photoWall.setVisibility(View.GONE);
        loadingInfo.showLoading();
    }

    private void openMyOrder() {
        // onViewCreated() shows the order button only after the same config check, so this
        // normally runs with a URL; an empty URL starts nothing.
        JSONObject jo = AppConfig.getAppConfigObject(getActivity(), "myOrder");
        String path = jo.optString("url");

        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", path);
            startActivity(intent);
        }
    }

    private void postDelayedRefresh() {
        // Called on every onResume(); the task is posted on the base class handler two seconds
        // later.
        handler.postDelayed(new PayAfterAnimTask(this), 2000);
    }

    private void loadPage(int type) {
        requestPage(type, null);
    }

    private void requestPage(int type, Object arg) {

        // Checked before sending, so only a load into an empty grid hides it behind the loading
        // view.
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        // getArguments() must hold "categoryID"; the other values are fixed, and page is the
        // counter advanced in handleResponse().
        params.put("categoryId", getArguments().getString("categoryID"));
        params.put("apiv", "10003");
        params.put("categoryType", "HOT_CHANNEL");
        params.put("pageSize", "50");

        // The request code travels in the message's what field, the same value
        // onRequestSucceeded() and onRequestFailed() branch on, and arg travels as obj.
        Message msg = handler.obtainMessage(type);
        msg.obj = arg;

        SearchRequest request = new SearchRequest(getActivity(), params, msg);
        request.execute();
    }

    private void handleResponse(int type, Object data) {

        SearchRequest.SearchResult resultData = (SearchRequest.SearchResult)data;

        // Stops the indicator that started this request: 100 is load-more, 101 is refresh.
        if (type == 100) {
            photoWall.stopLoadMore();
        } else if (type == 101) {
            photoWall.stopRefresh();
        }

        List<ProductItem> products = resultData.products;

        // The no-data view appears only when the grid is empty and the server returned a non-null
        // empty list. With items already shown, an empty page still takes the else branch and
        // advances page.
        if (adapter.getCount() == 0 && (products != null && products.size() == 0)) {
            photoWall.setVisibility(View.GONE);
            loadingInfo.showNoData();
        } else {

            loadingInfo.setVisibility(View.GONE);
            photoWall.setVisibility(View.VISIBLE);
            // The end-of-list marker is set only from a load-more reply whose hasMore is false.
            if (type == 100 && !resultData.hasMore) {
                photoWall.setNoMoreData();
            }
            // The flag passed to the adapter is true only for refresh replies.
            adapter.addItemsAt(products, type == 101);
            page++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_bj_promotion, container, false);
    }

    @Override
    protected void onRequestFailed(int type, RequestException ex) {

        if (type == 101) {
            photoWall.stopRefresh();
        } else if (type == 100) {
            photoWall.stopLoadMore();
        }

        // With nothing to show, the full-screen error view replaces the grid. Otherwise the items
        // stay, only error codes 1001 and 1002 produce a toast, and other codes show nothing.
        if (adapter.getCount() == 0) {
            photoWall.setVisibility(View.GONE);
            loadingInfo.setVisibility(View.VISIBLE);
            loadingInfo.showError(true);
        } else {
            // 显示Toast
            if (ex.getErrorCode() == 1002
                    || ex.getErrorCode() == 1001) {
                Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
        }
        LOG.error("load trend data error");
    }

    @Override
    protected void onRequestSucceeded(int type, Object data) {
        // Replies with any other code are ignored.
        if (type == 100 || type == 101) {
            handleResponse(type, data);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        guangImage = (ImageView)rootView.findViewById(R.id.guang);

        photoWall = (StaggeredGridView)rootView.findViewById(R.id.photoview);
        loadingInfo = (LoadingInfoView)rootView.findViewById(R.id.loadinginfoview);
        // 初始化
        photoWall.setPullRefreshEnable(true);
        // Load-more stays enabled, while pull-to-refresh is switched on above and off again
        // further down; the later call is the one in effect.
        photoWall.setPullLoadEnable(true);
        adapter = new PhotoWallAdapter(getActivity(), new ArrayList<ProductItem>());
        photoWall.setAdapter(adapter);
        adapter.setDateSectionEnabled(false);
        photoWall.setOnItemClickListener(this);
        photoWall.setOnRefreshListener(this);
        photoWall.setOnLoadMoreListener(this);
        photoWall.setPullRefreshEnable(false);

        loadingInfo.setRefreshListener(this);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.order).setOnClickListener(this);

        JSONObject jo = AppConfig.getAppConfigObject(getActivity(), "myOrder");
        String path = jo.optString("url");

        // Same check as openMyOrder(), so the button is visible only when it has a URL to open.
        if (!TextUtils.isEmpty(path)) {
            rootView.findViewById(R.id.order).setVisibility(View.VISIBLE);
        }

        // The first page is requested with the refresh code, so it passes through the refresh
        // branch of handleResponse().
        loadPage(101);

        LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_home);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Items are cleared and the adapter detached while photoWall is still referenced;
        // photoWall and adapter stay set, and only loadingInfo and guangImage are dropped.
        if (adapter != null) {
            adapter.clearItems();
            photoWall.setAdapter(null);
        }
        if (guangImage != null) {
            // The cast assumes the image's drawable is an AnimationDrawable; a running animation
            // is stopped when the view goes away.
            AnimationDrawable guang = (AnimationDrawable)guangImage.getDrawable();
            if (guang.isRunning()) {
                guang.stop();
            }
        }
        loadingInfo = null;
        guangImage = null;
    }

    @Override
    public void onClick(View v) {
        // The back button toggles the host's sliding menu, which requires the host activity to be
        // MainActivity.
        if (v.getId() == R.id.back) {
            ((MainActivity)getActivity()).toggleSlidingMenu();
        } else if (v.getId() == R.id.order) {
            openMyOrder();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
        ArrayList<ProductItem> data = new ArrayList<ProductItem>();
        List<ProductItem> items = adapter.getItems();

        // Only the tapped item and those after it are sent. Tapping position 3 of 10 items passes
        // items 3 to 9, seven in all, with lastPosition 3.
        for (int i = position; i < items.size(); i++) {
            data.add(items.get(i));
        }
        intent.putExtra("products", data);
        Messenger messenger = new Messenger(callbackHandler);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", messenger);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        loadPage(100);
    }

    @Override
    public void onRefresh() {
        loadPage(101);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Positions 0 and -1 are both skipped, so a reported position of 0 leaves the grid where
        // it was. The value is cleared after use so it is applied once.
        if (scrollPosition > 0) {
            photoWall.scrollToPosition(scrollPosition);
            scrollPosition = -1;
        }
        postDelayedRefresh();
    }

    private static class PayAfterHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while the detail activity still holds
         * the Messenger; messages arriving after that are dropped.
         */
        private WeakReference<PayAfterFragment> fragmentRef;

        public PayAfterHandler(PayAfterFragment payfrag) {
            fragmentRef = new WeakReference<PayAfterFragment>(payfrag);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                if (msg.what == 101) {
                    // Message 101 starts a load-more request (code 100) carrying msg.obj, so it
                    // appends the next page rather than refreshing.
                    fragmentRef.get().requestPage(100, msg.obj);
                } else if (msg.what == 100) {
                    // Only stored here; onResume() scrolls to it when the fragment comes back to
                    // the front.
                    fragmentRef.get().scrollPosition = msg.arg1;
                }
            }
        }
    };
}
