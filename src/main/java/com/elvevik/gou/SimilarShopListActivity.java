/*
 * Lists shops similar to the one whose id arrives in the "id" extra, which ShopDetailActivity
 * fills with its shop's name. One request (code 100) with that id as combine_app_id fills a
 * ShopListAdapter, and the screen then shows the list, a no-data view or an error view. Tapping a
 * shop opens ShopDetailActivity for that shop's appName. A refresh reruns the request, and each
 * resume refreshes an existing adapter.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvevik.gou.adapter.ShopListAdapter;
import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.request.GroupShopListRequest;
import com.elvevik.gou.request.RecommendSimilarShopRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimilarShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener,LoadingInfoView.RefreshListener{

	private ListView listView;
	private LoadingInfoView loadingInfoView;
	ShopListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_similar_shoplist);

		loadingInfoView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
		listView = (ListView) findViewById(R.id.goodShopList);

		listView.setOnItemClickListener(this);
		loadingInfoView.setRefreshListener(this);

		findViewById(R.id.back).setOnClickListener(backClickListener);
		loadSimilarShops();
	}
	
	private void loadSimilarShops(){
		// The loading view hides the list until a result or failure arrives; every failure shows
		// the same error screen.
		showLoading();
		String appId = getIntent().getStringExtra("id");
		Message msg = handler.obtainMessage(100);
		Map<String, String> params = new HashMap<String, String>();
		params.put("combine_app_id", appId);
		startRequest(new RecommendSimilarShopRequest(SimilarShopListActivity.this, params, msg));
	}
	
	private void showNoData() {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showNoData();
	}

	private void showLoading() {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showLoading();
	}

	@Override
	protected void onRequestFailed(int what, RequestException e) {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showError(true);

	}

	@Override
	protected void onRequestSucceeded(int what, Object result) {
		// A new adapter replaces the old one on every success, including after a refresh.
		adapter = new ShopListAdapter(SimilarShopListActivity.this, (ArrayList)result, 0, itemClickListener);
		listView.setAdapter(adapter);
		if (adapter.getCount() == 0) {
			showNoData();
		} else {
			loadingInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A field initializer, so it is set at construction, before the first result can build the
	 * adapter that uses it.
	 */
	private MessageHandler.NoOpCallback itemClickListener = new SimilarShopCallback(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SimilarShopListActivity.this, ShopDetailActivity.class);
		// Passes the shop's appName as "subappname", the extra ShopDetailActivity reads as its
		// shop id.
		intent.putExtra("subappname", ((GroupShopListRequest.GroupShopItem) adapter.getItem(position)).appName);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		loadSimilarShops();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null until the first successful load, so resumes before then do nothing.
		if(adapter!=null){
			adapter.refresh();
		}
	}
}
