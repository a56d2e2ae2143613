package com.elvevik.gou.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.R;
import com.elvevik.gou.ShopDetailActivity;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.view.LoadingInfoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Favorite shops tab. It lists the rows of the concern table through a cursor loader and badges
 * shops that have unread favorite messages. In edit mode it lets the user pick shops to delete.
 */
public class ShopListTabFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

	private ShopCursorAdapter adapter;
	private Context context;
	private ListView listView;
	private LoadingInfoView loadingInfoView;

	private Set<String> selectedShops = new HashSet<String>();// 关注的商铺，编辑模式
	/**
	 * Holds the "value" of each unread favorite message of type 1 or 2. A row whose app_name is in
	 * this set shows the "newer" badge.
	 */
	private Set<String> unreadShops = new HashSet<String>();

	private boolean editMode = false;

	class ShopCursorAdapter extends CursorAdapter {

		private LayoutInflater inflater;

		public ShopCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			View view = inflater.inflate(R.layout.mlg_favorite_shoplist_item, parent, false);
			ShopItemViewHolder holder = new ShopItemViewHolder();
			view.setTag(holder);
			holder.image = (ImageView) view.findViewById(R.id.goodShopDetailImg);
			holder.name = (TextView) view.findViewById(R.id.goodShopDetailName);
			holder.level = (ViewGroup) view.findViewById(R.id.goodShopDetailLevel);
			holder.platformLogo = (ImageView) view.findViewById(R.id.platformlog);
			holder.deleteView = view.findViewById(R.id.deleteiv);
			holder.arrival = (TextView) view.findViewById(R.id.arrival);
			holder.newer = view.findViewById(R.id.newer);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// These indexes follow the projection order in onCreateLoader, so both must change
			// together. Index 4 (description) and 10 (_id) are never read here.
			ShopItem item = new ShopItem();
			item.appName = c.getString(0);
			item.shopUrl = c.getString(1);
			item.shopGrade = c.getInt(2);
			item.entranceName = c.getString(3);
			item.preferenceNum = c.getInt(5);
			item.shopType = c.getInt(6);
			item.platformLog = c.getString(7);
			item.updateCount = c.getInt(8);
			item.updateTime = c.getLong(9);
			ShopItemViewHolder holder = (ShopItemViewHolder) view.getTag();
			ImageLoader.displayInImageWithPlaceholder("favorite", item.shopUrl, holder.image,
					R.drawable.mlg_gradient_default_pic);
			holder.name.setText(item.entranceName);
			// The summary shows only when one of the counts is positive. For example, updateCount
			// 3 and preferenceNum 2 give "<date> 上新了3件宝贝 2件宝贝促销". The space is added only when the
			// first part is present.
			holder.arrival.setVisibility((item.updateCount + item.preferenceNum > 0) ? View.VISIBLE : View.GONE);
			String updateStr = "";
			if (item.updateCount > 0) {
				updateStr += AppUtils.formatDateLabel(item.updateTime) + " 上新了" + item.updateCount + "件宝贝";
			}
			if (item.preferenceNum > 0) {
				updateStr += (TextUtils.isEmpty(updateStr) ? "" : " ") + item.preferenceNum + "件宝贝促销";
			}
			holder.arrival.setText(updateStr);
			holder.newer.setVisibility(unreadShops.contains(item.appName) ? View.VISIBLE : View.GONE);
			// Rows are recycled, so level and logo are reset before either one is shown for this
			// shop.
			holder.level.setVisibility(View.GONE);
			holder.platformLogo.setVisibility(View.GONE);
			// The seller level is used only for shopType 1 with a positive grade. Any other row
			// gets the platform logo.
			if (item.shopType == 1 && item.shopGrade > 0) {
				MallHelper.showSellerLevel(item.shopType, item.shopGrade, holder.level);
			} else {
				ImageLoader.displayInImageWithListener("constants", item.platformLog, holder.platformLogo,
						R.drawable.mlg_gradient_default_pic, new ShopListBitmapProcessor(this));

				holder.platformLogo.setVisibility(View.VISIBLE);
			}
			// The tag is the shop's app_name, so onItemClick can find this view with
			// findViewWithTag.
			holder.deleteView.setTag(item.appName);
			holder.deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
			holder.deleteView.setSelected(selectedShops.contains(item.appName));
		}

		@Override
		protected void onContentChanged() {
			super.onContentChanged();
			// Keeps the empty message in step with the adapter after the inherited handling.
			refreshEmptyState();
		}

	}

	/**
	 * Runs on each view creation. Entries are added only here and removed only in markShopRead.
	 */
	private void loadUnreadShops() {
		Cursor cursor = getActivity().getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI, new String[] { "value" },
				"(type=2 or type=1) and readed=0", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				unreadShops.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private void showEmptyMessage() {
		loadingInfoView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingInfoView.showMessage("店铺新品上架，你一定不会错过");
	}

	private void refreshEmptyState() {
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				showEmptyMessage();
			} else {
				loadingInfoView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * After this the adapter is null, so refreshEmptyState, onLoadFinished and onLoaderReset do
	 * nothing.
	 */
	private void clearAdapter() {
		if (adapter != null) {
			adapter.swapCursor(null);
			adapter = null;
			listView = null;
			loadingInfoView = null;
		}
	}

	/**
	 * Marks every favorite message with this value as read. The badge is dropped from the local
	 * set and redrawn without a requery.
	 */
	private void markShopRead(String shop) {
		ContentValues cv = new ContentValues();
		cv.put("readed", 1);
		int count = getActivity().getContentResolver().update(FenvolinContract.FavMsgColumns.CONTENT_URI, cv, "value=?",
				new String[] { shop });
		LOG.debug("update shop favorite status count：" + count);
		unreadShops.remove(shop);
		adapter.notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Builds one placeholder per selected shop, so 3 shops give "app_name in(?,?,?)" once the
	 * trailing comma is cut. The shop names go in as selection arguments. Edit mode is always left
	 * afterwards, even with nothing selected.
	 */
	public void deleteSelectedShops() {
		if (selectedShops.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			Iterator<String> it = selectedShops.iterator();
			while (it.hasNext()) {
				it.next();
				stringBuffer.append("?,");
			}
			String ids = stringBuffer.toString();
			ids = ids.substring(0, ids.length() - 1);
			context.getContentResolver().delete(FenvolinContract.ConcernColumns.CONTENT_URI, "app_name in(" + ids + ")",
					selectedShops.toArray(new String[selectedShops.size()]));
			List<String> selectedShopList = new ArrayList<String>();
			selectedShopList.addAll(selectedShops);
			ReportManager.deleteShops(context, selectedShopList);
			// The count is read here, before setEditMode clears the set.
			Toast.makeText(getActivity(), "删除了" + selectedShops.size() + "个店铺", Toast.LENGTH_SHORT).show();
		}
		setEditMode(false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Rows with promotions come first, then the most recently updated. bindView reads columns
		// by index, so the projection order is fixed.
		return new CursorLoader(context, FenvolinContract.ConcernColumns.CONTENT_URI, new String[] { "app_name", "shop_url", "shop_grade",
				"entrance_name", "description", "preference_num", "shopType","platformlog","updatecount","updatetime","_id" }, null,
				null, "preference_num DESC,updatetime DESC");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		if (adapter != null) {
			adapter.swapCursor(arg1);
		}

		// A non-empty result shows the list; zero rows show the empty message instead.
		if (adapter != null && adapter.getCount() > 0) {
			loadingInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		if (adapter != null && adapter.getCount() == 0) {
			showEmptyMessage();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mlg_shoplist_tab, container, false);
		return view;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		((FavoriteFragment) getParentFragment()).setSelectionMode(editMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
	}

	private class ShopItem implements Serializable {
		public int shopGrade;
		public String shopUrl;
		public String entranceName;
		public int preferenceNum;
		public int shopType;
		public String appName;
		public String platformLog;
		public int updateCount;
		public long updateTime;
	}

	private class ShopItemViewHolder {

		public ImageView image;
		public TextView name;
		public ViewGroup level;
		public ImageView platformLogo;
		public View deleteView;
		public TextView arrival;
		public View newer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.shoplistview);
		loadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
		loadingInfoView.setRefreshListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ShopCursorAdapter(context, null, true);
		listView.setAdapter(adapter);
		listView.setOnCreateContextMenuListener(new ShopListContextMenuListener(this));
		loadUnreadShops();
	}

	/**
	 * Switching mode in either direction drops the current selection and rebinds every row to show
	 * or hide the delete views.
	 */
	public void setEditMode(boolean edit) {
		editMode = edit;
		selectedShops.clear();
		((FavoriteFragment) getParentFragment()).setSelectionMode(edit);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// On teardown, every favorite message of type 1 or 2 is marked read. The app context is
		// used for this.
		clearAdapter();
		selectedShops.clear();
		ContentValues cv = new ContentValues();
		cv.put("readed", 1);
		AppUtils.getAppContext().getContentResolver()
				.update(FenvolinContract.FavMsgColumns.CONTENT_URI, cv, "type=2 or type=1", null);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		Cursor cursor = (Cursor) listView.getItemAtPosition(position);
		String name = cursor.getString(cursor.getColumnIndex("app_name"));
		if (editMode) {
			// The view is found through the app_name tag set in bindView. The selection set is
			// updated too, so a later rebind shows the same state.
			View deleteiv = listView.findViewWithTag(name);
			deleteiv.setSelected(!deleteiv.isSelected());
			if (selectedShops.contains(name)) {
				selectedShops.remove(name);
			} else {
				selectedShops.add(name);
			}
			return;
		}
		Intent intent = new Intent(context, ShopDetailActivity.class);
		intent.putExtra("subappname", name);
		intent.putExtra("refer", "checkShop.do");
		startActivity(intent);
		// The shop is marked read right after its detail screen is started.
		markShopRead(name);
		LoggerFactory.initialize(getActivity(), R.string.umeng_event_shopdetail_enter_fromfav);
	}

}
