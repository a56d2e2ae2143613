/*
 * Shows one brand's products in a staggered photo wall, fetched 50 per page, newest first. Message
 * id 101 loads page one and replaces the adapter, adding the brand header the first time. Message
 * id 102 appends the page held in pageNumber, and onRequestSucceeded advances pageNumber after
 * either id. The loading view and the grid swap visibility so that only one shows at a time. A
 * Messenger over BrandDetailHandler lets the product detail screen opened from here ask for the
 * next page, or send back a position to scroll to on resume.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.request.BrandDetailRequest;
import com.elvevik.gou.request.BrandDetailRequest.BrandDetail;
import com.elvevik.gou.request.BrandListRequest.BrandInfo;
import com.elvevik.gou.view.BrandHeaderView;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoadingInfoView.RefreshListener, StaggeredGridView.OnLoadMoreListener, StaggeredGridView.OnRefreshListener {

    private StaggeredGridView gridView;
    private LoadingInfoView loadingView;
    private BrandHeaderView headerView;
    private PhotoWallAdapter adapter;

    private BrandInfo brandInfo;
    /**
     * Next page to request with 102. It is reset to 1 and then incremented to 2 after each
     * first-page success.
     */
    private int pageNumber = 1;
    /**
     * Receives messages sent back through the Messenger handed to the product detail screen.
     * Request results arrive on the base handler, not this one.
     */
    private Handler handler4 = new BrandDetailHandler(this);
    /**
     * Set by a 100 message and consumed in onResume; -1 means nothing is pending.
     */
    private int pendingPosition = -1; // 从详情页返回后要滚动到的位置
   
    private void loadPage(int what) {
        requestProducts(what, null);
    }

    /**
     * extra is attached as the message's obj; the callbacks in this class do not read it.
     */
    private void requestProducts(int what, Object extra) {
        // The full-screen loading view replaces the grid only while nothing is shown yet. Later
        // loads keep the grid visible and use its own refresh and load-more indicators.
        if (adapter == null || adapter.getCount() == 0) {
            showLoading();
        }
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("brand_id", brandInfo.brandId);
        params.put("limit", "50");
        // Example: after the first page succeeds pageNumber is 2, so a 102 asks for page 2. A 101
        // always asks for page 1, whatever pageNumber holds.
        params.put("page", what == 101 ? "1" : String.valueOf(pageNumber));
        params.put("sortKey", "createtime");
        params.put("order", "desc");
        
        // The id chosen here is the messageid that the success and failure callbacks switch on.
        Message msg = handler.obtainMessage(what);
        msg.obj = extra;
        new BrandDetailRequest(this, params, msg).execute();
    }

    private void showFirstPage(int messageid, Object response) {
        loadingView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        gridView.stopRefresh();
        // Returns to the top because the whole list has just been replaced.
        gridView.scrollTo(0,0);
        // The header is created only on the first successful 101. Every 101 result replaces the
        // adapter with the first page.
        BrandDetail result = (BrandDetail) response;
        if (headerView == null) {
            headerView = new BrandHeaderView(this, result.brandInfo);
            gridView.addHeaderView(headerView);
        }
        adapter = new PhotoWallAdapter(this, result.items);
        gridView.setAdapter(adapter);
        adapter.setDateSectionEnabled(false);
        if (adapter.getCount() == 0) {
            showEmpty();
        }
    }
   
    private void appendProducts(int messageid, Object response) {
        BrandDetail result = (BrandDetail) response;
        if (result.items != null && result.items.size() > 0) {
            adapter.addItems(result.items);
        }
        gridView.stopLoadMore();
        // An empty or missing page is treated as the end of the list and stops further load-more.
        if (result.items == null || result.items.size() == 0) {
            gridView.setNoMoreData();
        }
        // Falls back to the empty view only when nothing has been loaded at all.
        if (adapter.getCount() == 0 && (result.items == null || result.items.size() == 0)) {
            showEmpty();
        }
    }
   
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showError() {
        loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        loadingView.showError(true);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        loadingView.showNoData();
    }
    @Override
    protected void onRequestFailed(int messageid, RequestException er) {
        super.onRequestFailed(messageid, er);
       
        // With nothing on screen, the error view (whose retry calls onRefresh) replaces the grid.
        // Otherwise the loaded items stay and only the running indicator stops.
        if (adapter == null || adapter.getCount() == 0) {
            showError();
        } else {
            if (messageid == 101) {
                gridView.stopRefresh();
            } else if (messageid == 102) {
                gridView.stopLoadMore();
            } else {
                // For message ids other than 101 and 102, a toast appears only for error codes
                // 1001 and 1002.
                if(er.getErrorCode() == 1002 || er.getErrorCode() == 1001) {
                    Toast.makeText(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
       
    }

    @Override
    protected void onRequestSucceeded(int messageid, Object response) {
        super.onRequestSucceeded(messageid, response);
        switch (messageid) {
        case 101:
            showFirstPage(messageid, response);
            // Set to 1 here so that the increment below leaves it at 2, the next page to append.
            pageNumber = 1;
            break;
        case 102:
            appendProducts(messageid, response);
            break;
        default:
            break;
        }
        // Runs for every successful id, including ids that the switch ignores.
        pageNumber++;
       
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_brand_detail);
        brandInfo = (BrandInfo) getIntent().getSerializableExtra("brand");
        // Without a brand there is no id to query, so the screen closes; the return keeps the view
        // setup below from running.
        if (brandInfo == null) {
            finish();
            return;
        }
        gridView = (StaggeredGridView) findViewById(R.id.photoview);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
       
        // Pull-to-refresh is off, so 101 reloads come from onCreate, the loading view's retry, or
        // a 101 message from the detail screen. Reaching the bottom of the grid triggers 102.
        gridView.setPullRefreshEnable(false);
        gridView.setPullLoadEnable(true);
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        gridView.setOnLoadMoreListener(this);
        loadingView.setRefreshListener(this);
        TextView title = ((TextView) findViewById(R.id.title));
        if(!TextUtils.isEmpty(brandInfo.brandName)){
            title.setText(brandInfo.brandName);
        }
       
        findViewById(R.id.back).setOnClickListener(backClickListener);
       
        loadPage(101);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BabyDetailActivity.class);
        // Only the items from the tapped one to the end are passed on. Example: tapping position 3
        // of 10 sends items 3 through 9, so the detail list starts at the tapped item.
        ArrayList currentItemList = new ArrayList();
        List fullList = adapter.getItems();
        for(int i = position; i < fullList.size(); i++){
            currentItemList.add(fullList.get(i));
        }
        intent.putExtra("products", currentItemList);
        
        // The detail screen can send 101 (fetch more) or 100 (scroll position) back to handler4
        // through this Messenger.
        Messenger messager = new Messenger(handler4);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", messager);
        this.startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        loadPage(102);
    }

    @Override
    public void onRefresh() {
        loadPage(101);
    }
   
    @Override
    protected void onResume() {
        super.onResume();
        // Only positive positions scroll; 0 or -1 leave the grid as it is. The value is cleared so
        // it is applied once.
        if(pendingPosition > 0) {
            gridView.scrollToPosition(pendingPosition);
            pendingPosition = -1;
        }
    }
   
    private static class BrandDetailHandler extends Handler {
       
        /**
         * Held weakly so a queued message does not keep a destroyed activity reachable. Messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<BrandDetailActivity> activityRef;
       
        public BrandDetailHandler(BrandDetailActivity activity) {
            activityRef = new WeakReference<BrandDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() == null) {
                return;
            }

            if (msg.what == 101) {
                // A 101 from the detail screen asks for more items, so it becomes a 102 load-more,
                // with the message's obj passed along as extra.
                activityRef.get().requestProducts(102, msg.obj);

            } else if (msg.what == 100) {
                // arg1 carries the position to restore; onResume applies it.
                activityRef.get().pendingPosition = msg.arg1;
            }
        }
    };
   

}
