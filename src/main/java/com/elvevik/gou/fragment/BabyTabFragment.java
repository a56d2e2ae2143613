/*
 * Lists the products stored in the favourites provider, newest preferred items first, as a tab
 * inside a parent FavoriteFragment. A CursorLoader started in onActivityCreated feeds
 * FavoriteCursorAdapter, which needs the adapter made in onViewCreated. Rows whose id appears in
 * unreadValues, loaded once from unread type-0 messages, show a "new" badge, and opening a row
 * marks that id read. In edit mode, row clicks toggle ids in selectedIds, and deleteSelected
 * removes them from the provider. setEditMode resets the selection and tells the parent fragment,
 * and it is only usable while the view exists, since onDestroyView nulls the adapter.
 */
package com.elvevik.gou.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.BabyRefRecmdActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.view.LoadingInfoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BabyTabFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private static final Logger logger = LoggerFactory.getLogger("elvevik");

	private ListView listView;
	private LoadingInfoView emptyView;
	private FavoriteCursorAdapter adapter;

	/**
	 * Values are baby_id strings chosen while in edit mode. The set is cleared on every edit-mode
	 * change and when the view is destroyed.
	 */
	private Set<String> selectedIds = new HashSet<String>();
	/**
	 * Holds message values for unread favourite notifications. It is only added to in
	 * onViewCreated and only removed from in markAsRead.
	 */
	private Set<String> unreadValues = new HashSet<String>();
	private boolean editMode = false;

	private void updateEmptyState() {
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				showEmptyState();
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showEmptyState() {
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.showMessage("收藏宝贝，降价会通知你哟");
	}

	/**
	 * Counts rows with a direct provider query rather than through the adapter's cursor, and
	 * returns 0 when the query gives no cursor.
	 */
	private int countFavorites() {
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr.query(
				FenvolinContract.BabyCollectionColumns.CONTENT_URI,
				new String[] { "_id" }, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	private void loadUnreadValues() {
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr.query(FenvolinContract.FavMsgColumns.CONTENT_URI,
				new String[] { "value" }, "type=0 and readed=0", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				unreadValues.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private void releaseAdapter() {
		if (adapter != null) {
			// swapCursor detaches the cursor without closing it, leaving the loader to close it.
			// Nulling the adapter and list makes the loader callbacks skip their updates once the
			// view is gone.
			adapter.swapCursor(null);
			adapter = null;
			listView = null;
		}
	}

	/**
	 * Marks every favourite message whose value equals the product id as read, then drops the id
	 * from unreadValues and redraws so the "new" badge disappears.
	 */
	private void markAsRead(String id) {
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		ContentResolver cr = getActivity().getContentResolver();
		int count;
		count = cr
				.update(FenvolinContract.FavMsgColumns.CONTENT_URI, values,
						"value=?", new String[] { id });
		logger.debug("update baby favorite status count：" + count);
		unreadValues.remove(id);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the reference-recommendation screen for the product and logs a click event.
	 */
	void openReference(String productId) {
		Intent intent = new Intent(getActivity(), BabyRefRecmdActivity.class);
		intent.putExtra("product_id", productId);
		startActivity(intent);
		LoggerFactory.initialize(getActivity(),
				R.string.umeng_event_reference_click);
	}

	class FavoriteCursorAdapter extends CursorAdapter {
		/**
		 * Lets the adapter's helper listeners reach the enclosing fragment.
		 */
		final BabyTabFragment fragment = BabyTabFragment.this;
		private LayoutInflater inflater;

		public FavoriteCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.mlg_favorite_item, parent, false);

			ViewHolder holder = new ViewHolder();
			item.setTag(holder);

			holder.snapView = (ImageView) item.findViewById(R.id.snapIV);
			holder.priceView = (TextView) item.findViewById(R.id.price);
			holder.shopNameView = (TextView) item.findViewById(R.id.shopnametv);
			holder.recommendView = item.findViewById(R.id.recommend);
			holder.deleteView = item.findViewById(R.id.deleteiv);
			holder.tehuiView = item.findViewById(R.id.tehui);
			holder.newerView = item.findViewById(R.id.newer);
			holder.offlineView = item.findViewById(R.id.xiajiaiv);

			return item;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Column indices follow the projection in onCreateLoader: 0 baby_id, 1 baby_url, 2
			// babay_ispreference, 4 baby_price, 6 sub_app_name, and 7 babay_isoffline. Reordering
			// that projection changes what each row shows.
			String id = cursor.getString(0);
			String url = cursor.getString(1);
			int tehui = cursor.getInt(2);
			String price = cursor.getString(4);
			String shop = cursor.getString(6);
			int xiajia = cursor.getInt(7);

			ViewHolder holder = (ViewHolder) view.getTag();

			ImageLoader.displayInImageWithPlaceholder("babysnap", url,
					holder.snapView, R.drawable.mlg_gradient_default_pic);
			holder.priceView.setText("￥" + price);
			holder.shopNameView.setText(shop);
			// The preference and offline badges are hidden in edit mode, where the delete marker
			// takes their place.
			holder.tehuiView.setVisibility(tehui != 0 && !editMode ? View.VISIBLE
					: View.GONE);
			holder.offlineView.setVisibility(xiajia != 0 && !editMode ? View.VISIBLE
					: View.GONE);
			holder.newerView
					.setVisibility(unreadValues.contains(id) ? View.VISIBLE
							: View.GONE);
			// The product id is stored as the delete view's tag, so onItemClick can find this view
			// with findViewWithTag when it toggles selection.
			holder.deleteView.setTag(id);
			holder.deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
			// Selection is redrawn from selectedIds on every bind, so recycled rows do not keep
			// another row's selected state.
			holder.deleteView.setSelected(selectedIds.contains(id));
			holder.recommendView.setOnClickListener(new BabyTabClickListener(
					this, id));
		}

		@Override
		protected void onContentChanged() {
			super.onContentChanged();
			// Runs when the observed content changes, so the empty message appears or disappears
			// without waiting for a new load.
			updateEmptyState();
		}

		private class ViewHolder {
			public ImageView snapView;
			public TextView priceView;
			public TextView shopNameView;
			public View recommendView;
			public View deleteView;
			public View tehuiView;
			public View newerView;
			public View offlineView;
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Builds one placeholder per selected id. For example, 3 ids give "?,?,?," and then "baby_id
	 * in(?,?,?)" once the trailing comma is cut.
	 */
	public void deleteSelected() {
		if (selectedIds.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (String s : selectedIds) {
				buffer.append("?,");
			}
			String whereValues = buffer.toString();
			whereValues = whereValues.substring(0, whereValues.length() - 1);
			ContentResolver cr = getActivity().getContentResolver();
			cr.delete(FenvolinContract.BabyCollectionColumns.CONTENT_URI,
					"baby_id in(" + whereValues + ")",
					selectedIds.toArray(new String[selectedIds.size()]));
			List<String> ids = new ArrayList<String>();
			ids.addAll(selectedIds);
			ReportManager.deleteBabyProducts(getActivity(), ids);

			// The empty state is shown straight away when the provider reports no rows left.
			if (countFavorites() == 0) {
				showEmptyState();
			}
			// The toast reads the selection size before setEditMode(false) below clears the set,
			// so this order matters.
			Toast.makeText(getActivity(), "删除了" + selectedIds.size() + "个宝贝",
					Toast.LENGTH_SHORT).show();
		}
		setEditMode(false);
	}

	/**
	 * The parent must be a FavoriteFragment, and the adapter must exist, so this is only valid
	 * between onViewCreated and onDestroyView.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		selectedIds.clear();
		((FavoriteFragment) getParentFragment()).setSelectionMode(editMode);
		adapter.notifyDataSetChanged();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Rows with the preference flag set come first, and within each group the highest _id
		// comes first.
		return new CursorLoader(
				getActivity(),
				FenvolinContract.BabyCollectionColumns.CONTENT_URI,
				new String[] { "baby_id", "baby_url", "babay_ispreference",
						"babay_isoffline", "baby_price", "shop_name",
						"sub_app_name", "babay_isoffline", "_id" }, (String) null,
				(String[]) null, "babay_ispreference DESC,_id DESC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_babyfavourite_tab, container,
				false);
	}

	@Override
	public void onVisible() {
		// Each time the tab becomes visible, it re-syncs the parent's selection mode with this
		// tab's edit mode.
		super.onVisible();
		((FavoriteFragment) getParentFragment()).setSelectionMode(editMode);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
		updateEmptyState();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// The adapter is null after onDestroyView, so a late load result only logs.
		if (adapter != null) {
			adapter.swapCursor(cursor);
		}
		if (adapter != null && adapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		if (adapter != null && adapter.getCount() == 0) {
			showEmptyState();
		}
		logger.debug("baby load finish");
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		listView = (ListView) view.findViewById(R.id.babylist);
		emptyView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		listView.setOnItemClickListener(this);
		adapter = new FavoriteCursorAdapter(getActivity(), null, true);
		listView.setAdapter(adapter);
		listView.setOnCreateContextMenuListener(new BabyTabContextMenuListener(this));
		loadUnreadValues();
		logger.debug("BabyTabFragment onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The loader starts only after onViewCreated has built the adapter that receives its
		// cursor.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseAdapter();
		selectedIds.clear();
		logger.debug("BabyTabFragment onDestroyView");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header view, so position maps straight to the cursor row that the
		// adapter moves to.
		Cursor c = (Cursor) listView.getItemAtPosition(position);
		String productId = c.getString(c.getColumnIndex("baby_id"));
		String url = c.getString(c.getColumnIndex("baby_url"));

		if (editMode) {
			View contentView = listView.findViewWithTag(productId);
			// The tagged delete view and selectedIds are toggled together, so the marker and the
			// set stay in step.
			contentView.setSelected(!contentView.isSelected());
			if (selectedIds.contains(productId)) {
				selectedIds.remove(productId);
			} else {
				selectedIds.add(productId);
			}
		} else {
			Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
			ArrayList<ProductItem> products = new ArrayList<ProductItem>();
			ProductItem item = new ProductItem();
			item.productId = productId;
			item.photoUrl = url;
			products.add(item);
			intent.putExtra("products", products);
			startActivity(intent);
			// The product is marked read after the detail screen is started, which clears its
			// "new" badge in the list.
			markAsRead(productId);
			LoggerFactory.initialize(getActivity(),
					R.string.umeng_event_babydetail_enter_fromfav);
		}
	}
}
