/*
 * Shows paged shop search results for a keyword taken from the launching intent, with a loading,
 * empty or error panel taking the list's place when there is nothing to show. loadData builds the
 * query and starts a ShopSearchRequest whose message code (100 refresh, 101 load more) comes back
 * through onRequestSucceeded or onRequestFailed. That code decides whether rows are replaced or
 * appended. The page field is shared by the request builder and the result handler: a refresh
 * resets it and each handled non-empty result advances it. ShopListAdapter holds the rows and
 * binds each one through a recycled view holder.
 */
package com.elvevik.gou;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.request.ShopSearchRequest;
import com.elvevik.gou.request.ShopSearchRequest.ShopSearchItem;
import com.elvevik.gou.view.IOSListView;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShopResultActivity extends BaseActivity implements
		IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {
	private IOSListView listView;
	private LoadingInfoView loadingView;
	private ShopListAdapter adapter = null;

	/**
	 * Next page to request. Since it only advances in handleResult, a failed request retries the
	 * same page. Example: the first load sends page 1 and leaves 2, a load-more sends 2 and leaves
	 * 3.
	 */
	private int page = 1;

	/**
	 * Read from the "category_name" extra and sent as the keyword parameter; also the title when
	 * non-empty.
	 */
	private String categoryName = null;

	/**
	 * @param currentPage
	 *            请求类型：100 为刷新，101 为加载更多
	 * @param refresh
	 *            是否清空已有数据并显示加载状态
	 */
	private void loadData(int currentPage, boolean refresh) {
		// A load-more on a non-empty list keeps the current rows visible instead of the
		// full-screen loading panel.
		if (adapter == null || adapter.getCount() == 0 || refresh) {
			showLoadingState();
		}
		if (adapter != null && refresh) {
			adapter.clearItems();
		}
		if (currentPage == 100) {
			page = 1;
		}
		// The default of -1 means no suggestion position, and sugPos is then left out.
		int position = getIntent().getIntExtra("search_position", -1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", "24");
		params.put("page", page + "");
		params.put("keyword", categoryName);
		if (position >= 0) {
			params.put("sugPos", position + "");
		}
		// The request code becomes the message's what, which later arrives as the first argument
		// of the success or failure callback.
		Message msg = handler.obtainMessage(currentPage);
		ShopSearchRequest request = new ShopSearchRequest(this, params, msg);
		startRequest(request);
	}

	private void handleResult(int request, Object data) {
		ArrayList<ShopSearchItem> itemsList = (ArrayList<ShopSearchItem>) data;
		if ((adapter == null || adapter.getCount() == 0)
				&& (itemsList == null || itemsList.size() == 0)) {
			showEmptyState();
		} else {
			// A refresh replaces the rows, while a load-more appends them.
			if (adapter != null && request == 100) {
				adapter.clearItems();
			}
			adapter.addItems(itemsList);
			if (request == 100) {
				listView.stopRefresh();
				listView.setSelection(0);
			} else {
				listView.stopLoadMore();
			}
			// A page with fewer than 12 items tells the list there is nothing more to load.
			if (itemsList.size() < 12) {
				listView.setNoMoreData();
			}
			page++;
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	private void showLoadingState() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	private void showEmptyState() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showMessage("没有搜索到相关内容");
	}

	private void showErrorState() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

	/**
	 * With no rows on screen, any failure shows the error panel. With rows shown, only error codes
	 * 1001 and 1002 give a toast, and other failures change nothing.
	 */
	@Override
	protected void onRequestFailed(int requestType, RequestException ex) {
		if (adapter == null || adapter.getCount() == 0) {
			showErrorState();
		} else {
			if (ex.getErrorCode() == 1002
					|| ex.getErrorCode() == 1001) {
				if (adapter.getCount() > 0) {
					Toast.makeText(this, "内容加载失败，请检查网络后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceeded(int what, Object data) {
		handleResult(what, data);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_search_shop_list);
		listView = (IOSListView) findViewById(R.id.search_shop_list);
		loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		// Pull-to-refresh is off; the loading view is registered so that a refresh from that panel
		// calls onRefresh.
		listView.setPullRefreshEnable(false);
		listView.setIOSListViewListener(this);
		loadingView.setRefreshListener(this);
		adapter = new ShopListAdapter(this, new ArrayList<ShopSearchItem>());
		listView.setAdapter(adapter);

		categoryName = getIntent().getStringExtra("category_name");
		if (!TextUtils.isEmpty(categoryName)) {
			((TextView) findViewById(R.id.titletv)).setText(categoryName);
		}
		// The first load uses the refresh code without clearing, since the adapter is still empty.
		loadData(100, false);
	}

	@Override
	public void onLoadMore() {
		loadData(101, false);
	}

	@Override
	public void onRefresh() {
		loadData(100, true);
	}

	class ShopListAdapter extends BaseAdapter {
		Context context;
		private List<ShopSearchItem> items;
		private LayoutInflater inflater;

		public ShopListAdapter(Context context, ArrayList<ShopSearchItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

		public void addItems(ArrayList<ShopSearchItem> other) {
			items.addAll(other);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated with its children cached in a ShopViewHolder tag, while a
		 * recycled row reuses its holder.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopViewHolder holder;
			if (convertView == null) {
				holder = new ShopViewHolder();
				convertView = inflater.inflate(R.layout.mlg_search_shop, null);
				holder.snapView = (ImageView) convertView
						.findViewById(R.id.shopSnap);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.search_shop_name);
				holder.platformLogo = (ImageView) convertView
						.findViewById(R.id.platform_logo);
				holder.serviceView = (ViewGroup) convertView
						.findViewById(R.id.search_shop_service);
				holder.gradeView = (ViewGroup) convertView
						.findViewById(R.id.search_shop_grade);
				holder.serviceText = (TextView) convertView
						.findViewById(R.id.servicetext);

				convertView.setTag(holder);
			} else {
				holder = (ShopViewHolder) convertView.getTag();
			}
			// A recycled row still carries the badges of its last item, so the optional views are
			// hidden first and shown again only as needed.
			holder.serviceView.setVisibility(View.GONE);
			holder.serviceText.setVisibility(View.GONE);
			holder.gradeView.setVisibility(View.GONE);
			ShopSearchItem info = items.get(position);
			holder.nameView.setText(info.entranceName);
			ImageLoader.displayInImageWithPlaceholder("picwall",
					info.photoUrl, holder.snapView, R.drawable.mlg_gradient_default_pic);
			ImageLoader.displayInImageWithListener("constants",
					info.platformLogo, holder.platformLogo, R.drawable.mlg_gradient_default_pic,
					new DensityBitmapProcessor(this));

			if(info.shopType == 1){
				holder.gradeView.setVisibility(View.VISIBLE);
				MallHelper.showSellerLevel(info.shopType, info.shopGrade,
						holder.gradeView);
			}
			// For shopType 1 or 2, services are drawn as icons by MallHelper. Other types show
			// them as text, except shopType 3 with self false, which shows nothing. In text form
			// "a|b" becomes "a b".
			if (!TextUtils.isEmpty(info.shopService)) {
				if (info.shopType == 1
						|| info.shopType == 2) {
					holder.serviceView.setVisibility(View.VISIBLE);
					MallHelper.showGuarantees(info.shopType, info.shopService,
							holder.serviceView);
				} else if (info.shopType != 3 || info.self) {
					// 服务以文字显示，没有图标
					holder.serviceText.setVisibility(View.VISIBLE);
					holder.serviceText.setText(info.shopService.replaceAll(
							"\\|", " "));
				}
			}
			// The listener is replaced on every bind so a recycled row opens the item it now
			// shows.
			convertView.setOnClickListener(new SearchShopClickListener(this,
					info));
			return convertView;
		}

		private class ShopViewHolder {
			public ImageView snapView;
			public TextView nameView;
			public ImageView platformLogo;
			public ViewGroup serviceView;
			public ViewGroup gradeView;
			public TextView serviceText;
		}
	}
}
