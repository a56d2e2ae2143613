/*
 * Shows a photo-wall grid of products for one dynamic cluster, fetched in pages of 50 and appended
 * as the user loads more. loadPage builds request parameters from intent extras and the running
 * offset. The base class handler routes the reply to onRequestSucceeded or onRequestFailed, where
 * 101 marks a fresh first page and 100 the next page. Tapping an item opens the detail screen with
 * the items from that point on plus a Messenger. Through it the detail screen can ask for more
 * items or report where the user stopped, applied as a scroll on the next resume.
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
import com.elvevik.gou.request.DynClusterRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyDynClusterActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoadingInfoView.RefreshListener, StaggeredGridView.OnLoadMoreListener, StaggeredGridView.OnRefreshListener {

    private StaggeredGridView gridView;

    private PhotoWallAdapter adapter;

    /**
     * Start index for the next page; reset to 0 on a fresh load and never lowered by a reply.
     */
    private int offset = 0;

    private LoadingInfoView loadingView;

    /**
     * Kept as a field so the Messenger given to the detail screen always wraps the same handler.
     */
    private Handler positionHandler = new PositionHandler(this);

    // Receives messages from the detail screen: 101 loads more items, 100 reports the last viewed position
    private static class PositionHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed activity alive; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<BabyDynClusterActivity> activity;

        public PositionHandler(BabyDynClusterActivity activity) {
            this.activity = new WeakReference<BabyDynClusterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.get() != null) {
                if (msg.what == 101) {
                    // A 101 from the detail screen becomes a load-more (100) here, with msg.obj
                    // passed through as the reply message's obj.
                    activity.get().loadPage(100, msg.obj);
                } else if (msg.what == 100) {
                    // Only stored; the scroll happens in onResume once this screen is visible
                    // again.
                    activity.get().pendingScroll = msg.arg1;
                }
            }
        }

    }

    private void loadPage(int msgType) {
        loadPage(msgType, null);
    }

    private void loadPage(int msgType, Object info) {
        // The full-screen spinner shows for a fresh load or when nothing is listed yet; a
        // load-more with items shown keeps the grid visible.
        if (adapter.getCount() == 0 || msgType == 101) {
            showLoading();
        }
        String cat = getIntent().getStringExtra("guessname");
        String referPath = getIntent().getStringExtra("refer_path");

        if (msgType == 101) {
            // Fresh loads always start from the first item.
            offset = 0;
        }

        HashMap<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("limit", "50");
        // start is whatever offset the last reply left, for example 50 after a first page whose
        // reply reported position 50.
        propertyMap.put("start", "" + offset);
        propertyMap.put("name", cat);
        String entry_param = getIntent().getStringExtra("entry_param");

        // Cluster and column ids come from an optional JSON extra; optString does not throw on a
        // missing key. A parse error is only logged, so the request still goes out without them.
        if (!TextUtils.isEmpty(entry_param)) {
            try {
                JSONObject json = new JSONObject(entry_param);
                String cluster_id = json.optString("cluster_id");
                String column_id = json.optString("column_id");
                propertyMap.put("cluster_id", cluster_id);
                propertyMap.put("column_id", column_id);
            } catch (JSONException e) {
                log.exception("add dyn cluster params error", e);
            }
        }

        if (!TextUtils.isEmpty(referPath)) {
            propertyMap.put("refer", referPath);
        }

        // The message carries msgType, so the callbacks can tell a refresh (101) from a load-more
        // (100).
        Message msg = handler.obtainMessage(msgType);
        msg.obj = info;
        DynClusterRequest request = new DynClusterRequest(this, propertyMap, msg);
        startRequest(request);
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException exception) {
        // Only the indicator that matches the failed request is stopped.
        if (requestCode == 101) {
            gridView.stopRefresh();
        } else if (requestCode == 100) {
            gridView.stopLoadMore();
        }
        // With nothing to show, the whole screen switches to the error view with retry. Otherwise
        // the loaded items stay, and only codes 1001 and 1002 raise a toast; other failures pass
        // silently.
        if (adapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(true);
        } else {
            if (exception.getErrorCode() == 1002 || exception.getErrorCode() == 1001) {
                Toast.makeText(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showEmpty() {
        gridView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        DynClusterRequest.DynClusterResult respItem = (DynClusterRequest.DynClusterResult) result;
        List products = respItem.items;
        // The grid is shown first; showEmpty may hide it again just below.
        loadingView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // An empty fresh load shows the no-data view. An empty load-more falls through, adds
        // nothing and turns off further loading.
        if (requestCode == 101 && (products == null || products.size() == 0)) {
            showEmpty();
        } else {
            if (adapter.getCount() == 0 && requestCode == 101) {
                adapter.clearItems();
            }
            adapter.addItems(products);
            if (requestCode == 101) {
                gridView.stopRefresh();
                // A refresh returns the grid to the top.
                gridView.scrollTo(0, 0);
            } else if (requestCode == 100) {
                gridView.stopLoadMore();
                if (products == null || products.size() == 0) {
                    gridView.setPullLoadEnable(false);
                }
            }
            // max keeps offset from moving back: with offset 100, a late reply at position 50
            // leaves 100, and a reply at 150 moves it to 150. After a refresh reset to 0, the
            // reply's position is taken as is.
            offset = Math.max(respItem.position, offset);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_baby_dyncluster);
        gridView = (StaggeredGridView) findViewById(R.id.photoview);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        // Pull-to-refresh is off; fresh loads come from onCreate and from the loading view's
        // retry.
        gridView.setPullRefreshEnable(false);
        adapter = new PhotoWallAdapter(this, new ArrayList<>());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        gridView.setOnLoadMoreListener(this);
        loadingView.setRefreshListener(this);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        String cat = getIntent().getStringExtra("guessname");
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(cat);
        // First page, with the full-screen spinner since the adapter is still empty.
        loadPage(101);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the items and detaches the adapter as the screen goes away.
        adapter.clearItems();
        gridView.setAdapter(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BabyDetailActivity.class);
        // Copies only the tapped item and those after it. With 30 items and position 10, items 10
        // to 29 (20 items) are passed.
        ArrayList productsCpy = new ArrayList<>();
        List products = adapter.getItems();
        for (int i = position; i < products.size(); i++) {
            productsCpy.add(products.get(i));
        }
        intent.putExtra("products", productsCpy);
        // A Messenger wraps positionHandler so the detail screen can send 100 and 101 messages
        // back here.
        Messenger msger = new Messenger(positionHandler);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", msger);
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

    private int pendingScroll = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // Position 0 is never scrolled to, and -1 marks that no scroll is pending; the value is
        // cleared once used.
        if (pendingScroll > 0) {
            gridView.scrollToPosition(pendingScroll);
            pendingScroll = -1;
        }
    }

}
