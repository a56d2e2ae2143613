/*
 * Lists brand groups vertically, where each row is a header with the group name and its brand
 * count, followed by a grid of that group's brands. The groups are taken from the "data" argument
 * when it is present. Otherwise they are fetched with a BrandListRequest keyed by the "channel_id"
 * argument and, if given, the type of the "brandType" argument. loadBrands switches the screen to
 * the loading view before the request; success swaps the list back in, and failure leaves the info
 * view showing an error the user can retry from. Tapping a brand starts BrandDetailActivity for
 * it.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.BrandDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.BrandListRequest;
import com.elvevik.gou.request.BrandListRequest.BrandGroup;
import com.elvevik.gou.request.BrandListRequest.BrandInfo;
import com.elvevik.gou.request.BrandListRequest.BrandType;
import com.fenvolin.net.handler.RequestException;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.MyGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌列表
 */
public class BrandListFragment extends BaseFragment implements LoadingInfoView.RefreshListener {
	/**
	 * The show methods below make one of listView and loadingView visible and hide the other; both
	 * are bound in onViewCreated before any request is sent.
	 */
	private ListView listView;
	private LoadingInfoView loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_brand, container, false);
	}

	@Override
	protected void onRequestFailed(int requestCode, RequestException ex) {
		super.onRequestFailed(requestCode, ex);
		// Hides the list and switches the info view to its error state; retrying there calls
		// onRefresh, which repeats loadBrands.
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

	@Override
	protected void onRequestSucceeded(int requestCode, Object result) {
		super.onRequestSucceeded(requestCode, result);
		BrandListRequest.BrandGroupList output = (BrandListRequest.BrandGroupList) result;

        // If the response carries no group list, the screen stays in the loading state.
        if (output != null && output.groups != null) {
        	BrandGroupAdapter adapter = new BrandGroupAdapter(output.groups);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
    		loadingView.setVisibility(View.GONE);
        }
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadingView = (LoadingInfoView)view.findViewById(R.id.errorview);
		loadingView.setRefreshListener(this);
		listView = (ListView)view.findViewById(R.id.listview);
		List<BrandListRequest.BrandGroup> groups = (List<BrandListRequest.BrandGroup>) getArguments().getSerializable("data");
		// Preloaded groups skip the network entirely; without them, the first load starts right
		// away.
		if(groups!=null){
			BrandGroupAdapter adapter = new BrandGroupAdapter(groups);
			listView.setAdapter(adapter);
		} else {
			loadBrands();
		}
	}

	@Override
	public void onRefresh() {
		loadBrands();
	}

	private void loadBrands() {
		showLoadingState();

		// Requires arguments to exist. A limit of Integer.MAX_VALUE on page 1 fetches all groups
		// at once; the "type" key is left out when no brandType was passed.
		BrandType brandType = (BrandType)getArguments().getSerializable("brandType");
		Map<String, String> params = new HashMap<String, String>(1);
        params.put("brand_area_id", getArguments().getString("channel_id"));
        params.put("page", "1");
        params.put("limit", String.valueOf(Integer.MAX_VALUE));
        if (brandType != null) {
        	params.put("type", brandType.type + "");
        }
        // what 100 is the only request code this fragment sends, and its callbacks do not branch
        // on it.
        Message message = handler.obtainMessage(100);
        BrandListRequest req = new BrandListRequest(getActivity(), params, message);
        req.execute();
	}

	private void showLoadingState() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	private class BrandItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * A null list gives an empty grid, because getCount then returns 0.
		 */
		private List<BrandInfo> brands = null;
		private LayoutInflater inflater = null;

		public BrandItemAdapter(Context ctx, List<BrandInfo> data) {
			brands = data;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return brands == null ? 0 : brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands == null ? null : brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated only when no recycled cell is offered; later binds just reset the name and
			// the image, with the placeholder shown while the image loads.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mlg_brand_item, null);
			}

			BrandInfo item = brands.get(position);
			((TextView) convertView.findViewById(R.id.cate_text)).setText(item.brandName);
			ImageView cateImg = (ImageView) convertView.findViewById(R.id.cate_image);
			ImageLoader.displayInImageWithPlaceholder("shopsnap", item.imgUrl, cateImg, R.drawable.mlg_gradient_default_pic);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// Sends the tapped BrandInfo as the "brand" extra.
			Intent intent = new Intent(BrandListFragment.this.getActivity(), BrandDetailActivity.class);
        	intent.putExtra("brand", brands.get(pos));
        	BrandListFragment.this.startActivity(intent);
		}

	}

	private class BrandGroupAdapter extends BaseAdapter {

		private List<BrandGroup> groups = null;

		public BrandGroupAdapter(List<BrandGroup> groups) {
			super();
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups!=null?groups.size():0;
		}

		@Override
		public Object getItem(int position) {
			// No null check here because getCount returns 0 when groups is null, so no position is
			// ever requested.
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header shows the name plus the brand count in full-width parentheses; for
			// example, a group "Sports" with 12 brands shows "Sports（12）". This needs the group's
			// brands list to be non-null.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mlg_brand_list_view, null);
			}

			((TextView) convertView.findViewById(R.id.categoryNameTV))
					.setText(groups.get(position).groupName+"（"+groups.get(position).brands.size()+"）");

			GridView imgGrid = (MyGridView) convertView.findViewById(R.id.expend_child_grid);
			// Each bind builds a new item adapter for the row's group and registers it as the
			// grid's click listener, so a recycled row never keeps the previous group's brands.
			BrandItemAdapter adapter = new BrandItemAdapter(BrandListFragment.this.getActivity(), groups.get(position).brands);
			imgGrid.setAdapter(adapter);
			imgGrid.setOnItemClickListener(adapter);
			return convertView;
		}

	}
}
