/*
 * Lists clusters recommended for one product. They are fetched by one request when the screen
 * opens and again on retry from the loading view. Until a reply arrives the loading view covers
 * the list; the reply then shows the list, a no-data message or an error. Tapping a cluster opens
 * the cluster screen for it.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvevik.gou.adapter.BabyDetailAdapter;
import com.elvevik.gou.request.ClusterRequest;
import com.elvevik.gou.request.ClusterRequest.ItemCluster;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyRefRecmdActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoadingInfoView.RefreshListener {

    private ListView listView;

    private List<ItemCluster> items;

    private BabyDetailAdapter adapter;

    private LoadingInfoView loadingView;

    @Override
    protected void onRequestFailed(int requestCode, RequestException exception) {
        super.onRequestFailed(requestCode, exception);
        // Any failure hides the list and offers retry; the base class hook runs first.
        showError();
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        // The result is taken as the cluster list; each success builds a new adapter that replaces
        // the old one.
        items = (ArrayList<ItemCluster>) result;
        if (items == null || items.size() == 0) {
            showEmpty();
        } else {
            adapter = new BabyDetailAdapter(this, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_babyref_fragment);
        listView = (ListView) findViewById(R.id.listview);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        loadingView.setRefreshListener(this);
        loadData();
    }

    private void loadData() {
        showLoading();
        HashMap<String, String> propertyMap = new HashMap<String, String>();
        // Code 0 tags the reply; this screen makes only one kind of request, so the callbacks do
        // not check it.
        Message msg = handler.obtainMessage(0);
        propertyMap.put("limit", "20");
        propertyMap.put("product_id", getIntent().getStringExtra("product_id"));
        propertyMap.put("pre_num", "3");
        // Runs the request directly, as startRequest would for a non-null request.
        new ClusterRequest(this, propertyMap, msg).execute();
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData("暂无相关推荐");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps on positions past the loaded list.
        if (items != null && items.size() > position) {
            Intent intent = new Intent(view.getContext(), BabyClusterActivity.class);
            intent.putExtra("guessid", items.get(position).id);
            intent.putExtra("guessname", items.get(position).name);
            // CLEAR_TOP with SINGLE_TOP reuses a cluster screen already in the stack and removes
            // those above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Retry from the loading view repeats the full load, spinner included.
        loadData();
    }
}
