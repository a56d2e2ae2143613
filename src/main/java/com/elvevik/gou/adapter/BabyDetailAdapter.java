/*
 * Binds a list of ItemCluster entries into rows that each show a title and up to three square
 * thumbnails. The constructor works out one thumbnail edge length from the screen width. getView
 * reuses inflated rows through a ViewHolder kept in the view tag, and resets every thumbnail
 * before filling it from the item's image URLs.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.ClusterRequest.ItemCluster;

import java.util.List;

public class BabyDetailAdapter extends BaseAdapter {

	private List<ItemCluster> items;
	private LayoutInflater inflater;
	/**
	 * The constructor overwrites this, so 90 only holds until then.
	 */
	private int imageSize = 90;

	static private class ViewHolder {
		public TextView title;
		public ImageView[] images = new ImageView[3];
	}

	public BabyDetailAdapter(Context context, List<ItemCluster> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		// The three thumbnails share the width left after four image margins and two item margins.
		// With a 720 px screen, an 8 px image margin and a 16 px item margin this is (720 - 32 -
		// 32) / 3 = 218 px, truncated by integer division.
		this.imageSize = (AppUtils.getScreenWidth(context)
				- (4 * context.getResources().getDimensionPixelSize(
						R.dimen.mlg_image_margin)) - (2 * context.getResources()
				.getDimensionPixelSize(R.dimen.mlg_item_margin))) / 3;
	}

	public void clearItems() {
		this.items.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.mlg_baby_detail_xgtj, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.xgtj_name);

			holder.images[0] = (ImageView) convertView
					.findViewById(R.id.xgtj_iv1);
			holder.images[1] = (ImageView) convertView
					.findViewById(R.id.xgtj_iv2);
			holder.images[2] = (ImageView) convertView
					.findViewById(R.id.xgtj_iv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// reset status
		for (int i = 0; i < holder.images.length; ++i) {
			// INVISIBLE rather than GONE keeps each slot's space, and a recycled row that had
			// three images shows no stale picture when the new item has fewer.
			holder.images[i].setVisibility(View.INVISIBLE);
		}

		ItemCluster item = items.get(position);
		// The new name is written back into the item, so later binds show it without this check
		// matching again.
		if ("看了还看".equals(item.name)) {
			item.name = "浏览此商品的人最终购买了";
		}
		holder.title.setText(item.name);

		// item.imageUrls must be non-null, and URLs past the third are ignored.
		for (int i = 0; i < Math.min(item.imageUrls.size(), holder.images.length); ++i) {
			ImageLoader.displayInImageWithPlaceholder("babysnap",
					item.imageUrls.get(i), holder.images[i],
					R.drawable.mlg_gradient_default_pic);
			holder.images[i].setVisibility(View.VISIBLE);
			
			// The cast requires the thumbnails' parent in the row layout to be a LinearLayout.
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.images[i].getLayoutParams();
			params.height = imageSize;
			params.width = imageSize;
			
			holder.images[i].setLayoutParams(params);
		}

		return convertView;
	}

}
