/*
 * Shows products similar to the current one, each priced against the reference price passed in the
 * fragment arguments, below a header built from the argument price history. Setup in onViewCreated
 * must run first, because it creates the adapter and header that the other methods use. showData
 * uses the list it is given, then the serialized "data" argument, and only if both are empty
 * requests items over the network. Network results arrive through the inherited handler at
 * onRequestSucceeded or onRequestFailed. When the fragment is detached, onDestroyView saves the
 * shown items to the "babysimilar" cache key before clearing the adapter.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductInfo;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.helper.PriceFormatter;
import com.elvevik.gou.request.SimilarProductRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.SimilarCompareHeaderView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabySimilarCompareFragment extends
		CacheFragment<SimilarProductRequest.SimilarProduct> implements
		AdapterView.OnItemClickListener {

	private SimilarCompareAdapter adapter;
	private ListView listView;
	private LoadingInfoView loadingView;

	private ProductInfo.PriceHistory priceCurve;
	private SimilarCompareHeaderView headerView;

	/**
	 * Backs the list with a mutable list that clear and addItems change in place. Every row is
	 * compared with one reference price read once from the arguments.
	 */
	class SimilarCompareAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<SimilarProductRequest.SimilarProduct> items;

		/**
		 * Reference price taken from the "price" argument with the currency sign removed, for
		 * example "￥10.00" becomes 10.0f.
		 */
		private Float price = 0.0f;

		public SimilarCompareAdapter(Context context,
				List<SimilarProductRequest.SimilarProduct> items) {
			this.items = items;
			// The "price" argument must be present and numeric once the sign is removed. Otherwise
			// the constructor throws a NullPointerException or NumberFormatException.
			price = Float.parseFloat(getArguments().getString("price")
					.replaceAll("￥", ""));
			this.inflater = LayoutInflater.from(context);
		}

		public void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		public void addItems(List<SimilarProductRequest.SimilarProduct> items) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		public List<SimilarProductRequest.SimilarProduct> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mlg_similar_item, null);
			}
			SimilarProductRequest.SimilarProduct data = items.get(position);
			ImageView snapIV = (ImageView) convertView
					.findViewById(R.id.snapIV);

			ImageLoader.displayInImageWithPlaceholder("babysnap", data.image,
					snapIV, R.drawable.mlg_gradient_default_pic);

			ViewGroup gradeVG = (ViewGroup) convertView
					.findViewById(R.id.baby_similar_grade_vg);
			ImageView logoIV = (ImageView) convertView
					.findViewById(R.id.baby_similar_logo);

			// Recycled rows may still show the badge or logo from an earlier row, so both are
			// hidden first and only one is shown again below.
			gradeVG.setVisibility(View.GONE);
			logoIV.setVisibility(View.GONE);

			int shoptype = MallHelper.getMallCode(data.shopType);
			// When the mall code is 1, the row shows the seller grade. Any other code shows the
			// third-party platform logo loaded into logoIV instead.
			if (shoptype == 1) {
				gradeVG.setVisibility(View.VISIBLE);
				MallHelper.showSellerLevel(1, data.shopGrade, gradeVG);
			} else {
				logoIV.setVisibility(View.VISIBLE);
				ImageLoader.displayInImageWithListener("babysnap",
						data.thirdPlatformLogo, logoIV,
						R.drawable.mlg_gradient_default_pic,
						new BabySimilarBitmapProcessor(this));
			}
			TextView priceTV = (TextView) convertView
					.findViewById(R.id.baby_similar_price);
			TextView priceCompareTV = (TextView) convertView
					.findViewById(R.id.baby_similar_price_compare_right);
			priceTV.setText("￥" + PriceFormatter.formatPriceString(data.price));

			// data.price must be a numeric string, because parseFloat throws on anything else. It
			// is compared as a float with the reference price.
			float curPrice = Float.parseFloat(data.price.trim());
			ImageView rightIcon = (ImageView) convertView
					.findViewById(R.id.baby_similar_icon);
			// The larger value is always passed first to formatDifference. For example, 12.5
			// against 10 takes this branch as formatDifference(12.5, 10), while 8 against 10 takes
			// the next branch as formatDifference(10, 8). Equal prices show the reference price
			// itself.
			if (curPrice > price) {
				priceCompareTV.setText("￥"
						+ PriceFormatter.formatDifference(curPrice, price));
				priceCompareTV.setTextColor(getResources().getColor(
						R.color.mlg_price_gui));
				rightIcon.setImageResource(R.drawable.mlg_icon_gui);
			} else if (curPrice < price) {
				priceCompareTV.setText("￥"
						+ PriceFormatter.formatDifference(price, curPrice));
				priceCompareTV.setTextColor(getResources().getColor(
						R.color.mlg_title_color));
				rightIcon.setImageResource(R.drawable.mlg_icon_sheng);
			} else {
				priceCompareTV.setText("￥" + PriceFormatter.formatPrice(price));
				priceCompareTV.setTextColor(getResources().getColor(
						R.color.mlg_title_color));
				rightIcon.setImageResource(R.drawable.mlg_icon_tong);
			}
			return convertView;
		}
	}

	private class SimilarCompareRequest extends
			CachedDataLoader<SimilarProductRequest.SimilarProduct> {

		public SimilarCompareRequest(Context context, boolean cachable) {
			super(context, cachable);
		}

		@Override
		protected String serialize(SimilarProductRequest.SimilarProduct data) {
			// Both conversions return null, so this loader does no string conversion of its own.
			return null;
		}

		@Override
		protected SimilarProductRequest.SimilarProduct deserialize(
				String response) {
			return null;
		}
	}

	private void requestSimilarItems() {
		Map<String, String> params = new HashMap<String, String>();
		// What 0 on the fragment's handler tags the result, which the handler passes back as
		// requestCode 0.
		Message msg = handler.obtainMessage(0);
		params.put("itemId", getArguments().getString("product_id"));
		new SimilarProductRequest(getActivity(), params, msg).execute();
	}

	@Override
	protected String getCacheKey() {
		return "babysimilar";
	}

	@Override
	protected CachedDataLoader<SimilarProductRequest.SimilarProduct> createCache() {
		return new SimilarCompareRequest(getActivity(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_babysimilar_fragment, container,
				false);
	}

	@Override
	protected void onRequestFailed(int requestCode, RequestException error) {
		super.onRequestFailed(requestCode, error);
		showEmptyView();
	}

	@Override
	protected void onRequestSucceeded(int requestCode, Object data) {
		// The result is cast to a list, so a request or cache that delivers any other type throws
		// a ClassCastException here.
		List<SimilarProductRequest.SimilarProduct> items = (ArrayList<SimilarProductRequest.SimilarProduct>) data;

		if (items == null || items.size() == 0) {
			showEmptyView();
		} else {
			// Items are appended rather than replacing existing ones, so calling this twice shows
			// both lists.
			adapter.addItems(items);
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Without arguments there is no product id or price to work with, so the host activity is
		// closed.
		if (getArguments() == null) {
			getActivity().finish();
			return;
		}
		priceCurve = (ProductInfo.PriceHistory) getArguments().getSerializable(
				"price_curve");
		listView = (ListView) view.findViewById(R.id.listview);

		priceCurve = (ProductInfo.PriceHistory) getArguments().getSerializable(
				"price_curve");
		// The header is added before setAdapter, and the click handler relies on it always sitting
		// at position 0.
		headerView = new SimilarCompareHeaderView(getActivity(), priceCurve);
		listView.addHeaderView(headerView);

		loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		adapter = new SimilarCompareAdapter(getActivity(),
				new ArrayList<SimilarProductRequest.SimilarProduct>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	private void showEmptyView() {
		// With no price history, the list is replaced by a fixed message. With a history, the list
		// and header stay visible and only the header switches to its no-data state.
		if (priceCurve == null) {
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showMessage("暂无同款商品");
		} else {
			headerView.setNoData();
		}
	}

	@Override
	public void showData(List<SimilarProductRequest.SimilarProduct> data) {
		// A null list falls back to the "data" argument. A null or empty result from both sources
		// starts a network request.
		if (data == null) {
			data = (ArrayList<SimilarProductRequest.SimilarProduct>) getArguments()
					.getSerializable("data");
		}
		if (data == null || data.size() <= 0) {
			requestSimilarItems();
		} else {
			// Local data goes through the same path as a network success, using requestCode 0.
			onRequestSucceeded(0, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Items are only saved to the cache when the fragment is detached, not on every view
		// teardown.
		if (isDetached()) {
			if (adapter != null) {
				List<SimilarProductRequest.SimilarProduct> items = adapter
						.getItems();
				if (items != null && items.size() > 0) {
					// A separate list is saved, because adapter.clear() empties the adapter's own
					// list right afterwards.
					List<SimilarProductRequest.SimilarProduct> itemsCopy = new ArrayList<SimilarProductRequest.SimilarProduct>();
					itemsCopy.addAll(items);
					saveToCache(itemsCopy);
				}
				adapter.clear();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		List<SimilarProductRequest.SimilarProduct> items = adapter.getItems();
		// position 0 is the header view
		if (position <= 0 || items == null || items.size() < position) {
			return;
		}
		SimilarProductRequest.SimilarProduct data = items.get(position - 1);
		Intent intent;
		intent = new Intent(getActivity(), BabyDetailActivity.class);
		java.util.ArrayList<ProductItem> products = new java.util.ArrayList<ProductItem>();
		ProductItem item = new ProductItem();
		// The detail screen gets a one-element list holding only the product id and request id.
		item.productId = data.id;
		item.requestId = data.reqId;
		products.add(item);
		intent.putExtra("products", products);
		startActivity(intent);
	}
}
