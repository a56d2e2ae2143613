package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.SuitRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a suit's products, read from "data". Tapping one opens the detail screen.
 */
public class SuiteItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	class SuiteItemAdapter extends BaseAdapter {
		private class ItemViewHolder {
			public ImageView picture;
			public TextView priceText;
			public TextView progressText;
			public View errorView;
		}

		private List<ProductItem> items;
		/**
		 * Counts consecutive getView calls for position 0; any other position resets it.
		 */
		private int headCount = 0;

		public SuiteItemAdapter(List<ProductItem> items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there are no items.
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ItemViewHolder holder;
			if (convertView == null) {
				rowView = LayoutInflater.from(getActivity()).inflate(R.layout.mlg_suite_buy_item, null);
				holder = new ItemViewHolder();
				rowView.setTag(holder);
				holder.picture = (ImageView) rowView.findViewById(R.id.picture);
				holder.priceText = (TextView) rowView.findViewById(R.id.pricetv);
				holder.progressText = (TextView) rowView.findViewById(R.id.progresstv);
				holder.errorView = rowView.findViewById(R.id.errorimg);
				RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
				// Makes a square cell of half the screen width minus 15dp. For example, 1080 px
				// with 15dp = 45 px gives (1080 - 45) / 2 = 517 px after integer division.
				imgLp.height = imgLp.width = (AppUtils.getScreenWidth(AppUtils.getAppContext())
						- AppUtils.DpUtils.dpToPx(AppUtils.getAppContext(), 15.0F)) / 2;
				holder.picture.setLayoutParams(imgLp);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// repeated consecutive calls for position 0 are bound only once
			if (position == 0) {
				headCount += 1;
			} else {
				headCount = 0;
			}
			if (headCount <= 1 || convertView == null) {
				ProductItem item = items.get(position);
				holder.priceText.setText(item.getDisplayPrice());
				String tag = item.photoUrl;
				final TextView tv = holder.progressText;
				// Rows are recycled, so the progress text and error view are reset before each
				// load.
				holder.progressText.setVisibility(View.GONE);
				holder.progressText.setText("0%");
				holder.progressText.setTag(tag);
				final View errorView = holder.errorView;
				errorView.setVisibility(View.GONE);
				ImageLoader.displayInImageWithListener("babydetail", tag, holder.picture, R.drawable.mlg_gradient_default_pic, new SuiteItemProgressCallback(this,
				        tv, tag, errorView));
			}
			return rowView;
		}
	}

	private GridView gridView;

	private SuiteItemAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_suite_itemlist_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SuitRequest.SuitItem suitItem = (SuitRequest.SuitItem) getArguments().getSerializable("data");
		if (suitItem != null) {
			gridView = (GridView) view.findViewById(R.id.gridview);
			adapter = new SuiteItemAdapter(suitItem.products);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProductItem productItem = (ProductItem) adapter.getItem(position);
		Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
		// The detail screen receives a one-element list holding only the tapped product.
		ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
		productItems.add(productItem);
		intent.putExtra("products", productItems);
        startActivity(intent);
	}
}
