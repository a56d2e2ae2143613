/*
 * Shows brand groups in a vertical list, where each row holds a header image, a name and a
 * description, plus a nested grid of that group's brands. The groups come from the "data" argument
 * when it is present. Otherwise they are fetched with a BrandListRequest built from the
 * "channel_id" argument and the optional "brandType" argument. The list and the LoadingInfoView
 * take turns being visible: loading and failure show the info view, a result with groups shows the
 * list, and the info view's refresh callback repeats the request. Tapping a brand in a nested grid
 * opens BrandDetailActivity for that brand.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.BrandDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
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
 * 新品
 */
public class BrandArrivalFragment extends BaseFragment implements LoadingInfoView.RefreshListener {
	/**
	 * Shown and hidden in turn against loadingView; both are bound in onViewCreated, before any
	 * request can call back into this fragment.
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
		// Hides the list and shows the error state; this fragment is the info view's refresh
		// listener, so retrying from there runs loadBrands again.
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

	@Override
	protected void onRequestSucceeded(int requestCode, Object result) {
		super.onRequestSucceeded(requestCode, result);
		BrandListRequest.BrandGroupList output = (BrandListRequest.BrandGroupList) result;

        // A null result or a null group list changes nothing, so the loading state set by
        // loadBrands stays on screen.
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
		// Groups passed as the "data" argument are shown at once with no request; showLoadingState
		// never runs on this path, so visibility stays as the layout sets it.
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

		// getArguments() must be non-null here. The request asks for page 1 with Integer.MAX_VALUE
		// as the limit, so all groups arrive in one response; "type" is sent only when a brandType
		// argument exists.
		BrandType brandType = (BrandType)getArguments().getSerializable("brandType");
		Map<String, String> params = new HashMap<String, String>(1);
        params.put("brand_area_id", getArguments().getString("channel_id"));
        params.put("page", "1");
        params.put("limit", String.valueOf(Integer.MAX_VALUE));
        if (brandType != null) {
        	params.put("type", brandType.type + "");
        }
        // The message's what is 100; onRequestSucceeded does not branch on the request code, so
        // any success is read as a brand group list.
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
		 * May be null, in which case getCount is 0 and getView is never reached for this grid.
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
			// Recycled cells are reused and only their text and image are rebound; the placeholder
			// drawable shows until the loader fills the image.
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
			// The clicked BrandInfo is passed to the detail screen under the "brand" extra.
			Intent intent = new Intent(BrandArrivalFragment.this.getActivity(), BrandDetailActivity.class);
        	intent.putExtra("brand", brands.get(pos));
        	BrandArrivalFragment.this.startActivity(intent);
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
			// No null check here: getCount returns 0 for a null list, so the ListView never asks
			// for an item in that case.
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mlg_brand_arrival_view, null);
			}

			((TextView) convertView.findViewById(R.id.brandNameTV)).setText(groups.get(position).groupName);
			TextView describeTv = (TextView) convertView.findViewById(R.id.descriptionTV);
			describeTv.setText(groups.get(position).description);
			RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams)describeTv.getLayoutParams();
			// Sets the description width to 60% of the screen width; for example, a 1080 px wide
			// screen gives (int)(1080*0.6) = 648 px.
			rll.width = (int)((AppUtils.getScreenWidth(AppUtils.getAppContext()))*0.6);
			describeTv.setLayoutParams(rll);
			ImageView img = (ImageView)convertView.findViewById(R.id.brandIV);
			ImageLoader.displayInImageWithPlaceholder("shopsnap", groups.get(position).imgUrl1, img, R.drawable.mlg_gradient_default_pic);

			GridView imgGrid = (MyGridView) convertView.findViewById(R.id.expend_child_grid);
			// A new item adapter is built on each bind and also serves as the grid's click
			// listener, so taps in a recycled row resolve against the group now shown in it.
			BrandItemAdapter adapter = new BrandItemAdapter(BrandArrivalFragment.this.getActivity(), groups.get(position).brands);
			imgGrid.setAdapter(adapter);
			imgGrid.setOnItemClickListener(adapter);
			return convertView;
		}

	}
}
