package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.adapter.ShopListAdapter;
import com.elvevik.gou.request.GroupShopListRequest;
import com.elvevik.gou.request.GuessShopRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The shops of one "guess you like" cluster ("id", titled "name"); a shop opens its detail page.
 */
public class GuessShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

	private ListView listView;
	private LoadingInfoView loadingInfoView;
	ShopListAdapter shopAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_similar_shoplist);
		loadingInfoView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
		listView = (ListView) findViewById(R.id.goodShopList);
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			((TextView) findViewById(R.id.title)).setText(name);
		}
		listView.setOnItemClickListener(this);
		loadingInfoView.setRefreshListener(this);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		loadShops();
	}

	private void loadShops() {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("name", getIntent().getStringExtra("name"));
		Message msg = handler.obtainMessage(100);
		startRequest(new GuessShopRequest(this, params, msg));
	}

	@Override
	protected void onRequestFailed(int what, RequestException e) {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showError(true);
	}

	@Override
	protected void onRequestSucceeded(int what, Object result) {
		shopAdapter = new ShopListAdapter(this, (ArrayList<GroupShopListRequest.GroupShopItem>) result, 0, new GuessShopListCallback(this));
		listView.setAdapter(shopAdapter);
		if (shopAdapter.getCount() == 0) {
			loadingInfoView.showNoData();
		} else {
			loadingInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShopDetailActivity.class);
		intent.putExtra("subappname", ((GroupShopListRequest.GroupShopItem) shopAdapter.getItem(position)).appName);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		loadShops();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// favourites changed on a shop page show when coming back
		if (shopAdapter != null) {
			shopAdapter.refresh();
		}
	}
}
