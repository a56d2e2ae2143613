package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.StreetProductsRequest2;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Guess you like" product wall (getMyStreetProducts.do) for the category in argument
 * "categoryID", paged by timestamp like the home feed: 101 refreshes newer items, 100 loads older
 * ones.
 */
public class GuessFavBabyFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		LoadingInfoView.RefreshListener, StaggeredGridView.OnLoadMoreListener, StaggeredGridView.OnRefreshListener {
	private StaggeredGridView gridView;
	private LoadingInfoView loadingInfoView;
	private PhotoWallAdapter adapter;
	private long maxTimeStamp = 0;
	private long minTimeStamp = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_treaddata_fragment_new, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (StaggeredGridView) view.findViewById(R.id.photoview);
		loadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		gridView.setPullRefreshEnable(true);
		gridView.setPullLoadEnable(true);
		adapter = new PhotoWallAdapter(getActivity(), new ArrayList<ProductItem>());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(this);
		gridView.setOnLoadMoreListener(this);
		loadingInfoView.setRefreshListener(this);
		loadData(101);
	}

	private void loadData(int what) {
		if (adapter.getCount() == 0) {
			loadingInfoView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			loadingInfoView.showLoading();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", "50");
		params.put("minTimeStamp", String.valueOf(what == 101 ? maxTimeStamp : 0));
		params.put("maxTimeStamp", String.valueOf(what == 101 ? Long.MAX_VALUE : minTimeStamp));
		Bundle args = getArguments();
		String categoryID = args == null ? null : (String) args.getSerializable("categoryID");
		if (categoryID != null) {
			params.put("domainName", categoryID);
		}
		new StreetProductsRequest2(getActivity(), params, handler.obtainMessage(what)).execute();
	}

	@Override
	protected void onRequestSucceeded(int what, Object data) {
		StreetProductsRequest2.StreetProductsResult result = (StreetProductsRequest2.StreetProductsResult) data;
		List<ProductItem> products = result == null ? null : result.products;
		boolean empty = products == null || products.size() == 0;
		if (what == 101) {
			gridView.stopRefresh();
		} else {
			gridView.stopLoadMore();
			if (empty) {
				gridView.setNoMoreData();
			}
		}
		if (empty && adapter.getCount() == 0) {
			gridView.setVisibility(View.GONE);
			loadingInfoView.setVisibility(View.VISIBLE);
			loadingInfoView.showNoData();
			return;
		}
		loadingInfoView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		if (!empty) {
			adapter.addItemsAt(products, what == 101);
			maxTimeStamp = maxTimeStamp == 0 ? result.maxTimestamp : Math.max(maxTimeStamp, result.maxTimestamp);
			minTimeStamp = minTimeStamp == 0 ? result.minTimestamp : Math.min(minTimeStamp, result.minTimestamp);
		}
	}

	@Override
	protected void onRequestFailed(int what, RequestException error) {
		if (what == 101) {
			gridView.stopRefresh();
		} else {
			gridView.stopLoadMore();
		}
		if (adapter.getCount() == 0) {
			gridView.setVisibility(View.GONE);
			loadingInfoView.setVisibility(View.VISIBLE);
			loadingInfoView.showError(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
		List<ProductItem> items = adapter.getItems();
		intent.putExtra("products", new ArrayList<ProductItem>(items.subList(position, items.size())));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		loadData(101);
	}

	@Override
	public void onLoadMore() {
		loadData(100);
	}

	@Override
	public void onReload() {
		gridView.scrollTo(0);
		loadData(101);
	}

	@Override
	public void onReset() {
		gridView.scrollTo(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		gridView.setAdapter(null);
	}
}
