/*
 * Lists one shop's products in a photo wall, fetched 24 at a time by page number and a
 * maxTimeStamp cursor. Shop id, sort key, order, refer and optional preloaded products come from
 * the fragment arguments. requestProducts builds the query and tags the reply with REQUEST_PRODUCT
 * (start over) or REQUEST_MORE_PRODUCT (append). onRequestSucceeded and onRequestFailed then
 * update the items, the cursor, the page and the choice between loading, error, no-data and list
 * views. Scroll callbacks track the visible range so images load only once scrolling stops, and an
 * item click opens the detail screen with the remaining items.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.ShopDetailNewActivity;
import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.ShoppingSimpleRequest;
import com.elvevik.gou.request.ShoppingSimpleRequest.ShoppingSimpleResult;
import com.elvevik.gou.view.FixedScrollView.IFixViewPositionListener;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.elvevik.gou.view.photowall.PLA_AbsListView;
import com.elvevik.gou.view.photowall.PLA_AbsListView.OnScrollListener;
import com.elvevik.gou.view.photowall.PLA_AdapterView;
import com.elvevik.gou.view.photowall.PLA_AdapterView.OnItemClickListener;
import com.elvevik.gou.view.photowall.PhotoWallView;
import com.elvevik.gou.view.photowall.PhotoWallView.IOSListViewListener;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺商品fragment
 */
public class ShopProductFragment extends BaseFragment implements IFixViewPositionListener, RefreshListener, OnScrollListener, OnItemClickListener,
		IOSListViewListener {

	/** 请求新数据码 */
	private static final int REQUEST_PRODUCT = 100;

	/** 请求更多商品 */
	private static final int REQUEST_MORE_PRODUCT = 101;

	/** 店铺商品适配器 */
	private PhotoWallAdapter adapter;

	/** 当前页 */
	private int page = 1;

	private LoadingInfoView loadingView;

	private PhotoWallView photoWall;

	/** 最大时间戳 */
	private long maxTimeStamp = Long.MAX_VALUE;

	/**
	 * A value above 0 makes onResume reattach the adapter and scroll to that position, after which
	 * it goes back to -1.
	 */
	int pendingPosition = -1;

	private String sortKey;

	/**
	 * Paired with sortKey; onReload flips it between "asc" and "desc" when sorting by price.
	 */
	private String order;

	private String shopId;

	/** refer 参数 */
	private String refer;

	/** 屏幕上显示的第一个元素的位置 */
	private int firstVisible = 0;

	/** 屏幕上显示的最后一个元素的位置 */
	private int lastVisible = 0;

	/**
	 * Hides the inherited handler of the same name; requests use super.handler explicitly, and
	 * this one is only passed to the detail activity through a Messenger.
	 */
	private Handler handler = new ShopProductHandler(this);

	private void showLoadingState() {
		loadingView.setVisibility(View.VISIBLE);
		photoWall.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	private void showErrorState() {
		loadingView.setVisibility(View.VISIBLE);
		photoWall.setVisibility(View.GONE);
		loadingView.showError(true);
	}

	/**
	 * 展示无数据
	 */
	private void showNoDataState() {
		loadingView.setVisibility(View.VISIBLE);
		photoWall.setVisibility(View.GONE);
		loadingView.showNoData();
	}

	/**
	 * 刷新数据
	 */
	public void refresh() {
		requestProducts(REQUEST_PRODUCT);
	}

	/**
	 * 请求商品列表数据
	 * 
	 * @param requestType
	 *            刷新或者加载更多
	 */
	private void requestProducts(int requestType) {
		requestProducts(requestType, null);
	}

	/**
	 * 请求商品列表数据
	 * 
	 * @param requestType
	 *            刷新或者加载更多
	 */
	private void requestProducts(int requestType, Object argument) {
		// 刷新时首先清空adapter里的数据
		if (requestType == REQUEST_PRODUCT && adapter != null) {
			// A fresh load drops the cursor back to Long.MAX_VALUE and empties the list, so the
			// next page starts from the newest items.
			maxTimeStamp = Long.MAX_VALUE;
			page = 1;
			adapter.clearItems();
		}

		// The full-screen loading view appears only when nothing is listed, so a load-more keeps
		// the current items visible.
		if (adapter == null || adapter.getCount() == 0) {
			showLoadingState();
		}
		if (requestType == REQUEST_PRODUCT) {
			page = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", "24");
		params.put("imgtype", "1");
		params.put("minTimeStamp", "0");
		// For example, after a batch whose lastTimestamp is T, the next request asks only for
		// items up to T.
		params.put("maxTimeStamp", String.valueOf(maxTimeStamp));
		params.put("page", page + "");
		params.put("domainName", shopId);
		if (!TextUtils.isEmpty(sortKey)) {
			params.put("sortKey", sortKey);
		}
		if (!TextUtils.isEmpty(order)) {
			params.put("order", order);
		}
		// The host must be ShopDetailNewActivity, or this cast throws.
		String taobaoCategoryId = ((ShopDetailNewActivity) getActivity()).getTaobaoCategoryId();
		if (!TextUtils.isEmpty(taobaoCategoryId)) {
			params.put("taobaoCategoryId", taobaoCategoryId);
		}
		if(!TextUtils.isEmpty(refer)){
			params.put("refer", refer);
		}
		params.put("apiv", "12");

		// The request code travels as message.what, which lets the callbacks tell a fresh load
		// from a load-more; argument rides in obj.
		Message message = super.handler.obtainMessage(requestType);
		message.obj = argument;
		ShoppingSimpleRequest request = new ShoppingSimpleRequest(getActivity(), params, message);
		request.execute();
	}

	@Override
	public void onReload() {
		// Only a price sort reacts. "asc" becomes "desc", and any other value, null included,
		// becomes "asc", followed by a full reload.
		super.onReload();
		// 如果是选择了价格排序，则改变顺序重新加载数据
		if ("price".equals(sortKey)) {
			// 更改顺序
			if ("asc".equals(order)) {
				order = "desc";
			} else {
				order = "asc";
			}
			requestProducts(REQUEST_PRODUCT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shop_product_view, container, false);
	}

	@Override
	protected void onRequestFailed(int requestCode, RequestException error) {
		// When items are already listed, only the pull indicator stops and the list stays. The
		// toast appears only for error codes 1001 and 1002.
		if (adapter != null && adapter.getCount() != 0) {
			if (requestCode == REQUEST_PRODUCT) {
				photoWall.stopRefresh();
			} else if (requestCode == REQUEST_MORE_PRODUCT) {
				photoWall.stopLoadMore();
			}
			if (error.getErrorCode() == 1002 || error.getErrorCode() == 1001) {
				Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
			}
		} else {
			showErrorState();
		}
	}

	@Override
	protected void onRequestSucceeded(int requestCode, Object data) {
		ShoppingSimpleResult list = (ShoppingSimpleResult) data;
		// An empty batch leaves both the list and the cursor unchanged.
		if (list.items != null && list.items.size() > 0) {
			adapter.addItems(list.items);
			maxTimeStamp = list.lastTimestamp;
		}

		if (requestCode == REQUEST_PRODUCT) {
			photoWall.stopRefresh();
			// After a fresh load the wall jumps back to the first item.
			photoWall.setSelectionFromTop(0, 0);
		} else {
			photoWall.stopLoadMore();
		}
		// For example, if page 1 returns 24 items, page becomes 2 and load-more stays on. If the
		// next batch is empty, page stays 2 and load-more is switched off.
		if (list.items != null && list.items.size() != 0) {
			page++;
			photoWall.setPullLoadEnable(true);
		} else {
			photoWall.setPullLoadEnable(false);
		}
		// The no-data view appears only when the list is empty and this batch added nothing.
		if (adapter.getCount() == 0 && (list.items == null || list.items.size() == 0)) {
			showNoDataState();
		} else {
			loadingView.setVisibility(View.GONE);
			photoWall.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.photoWall = (PhotoWallView) view.findViewById(R.id.photo_wall);
		loadingView = (LoadingInfoView) view.findViewById(R.id.loading_info);

		// Pull-to-refresh is off; more items come only through onLoadMore.
		photoWall.setPullRefreshEnable(false);
		photoWall.setOnItemClickListener(this);
		photoWall.setIOSListViewListener(this);
		photoWall.setOnScrollListener(this);
		loadingView.setRefreshListener(this);

		// The adapter must exist before the arguments are read, because requestProducts checks its
		// count to decide whether to show the loading view.
		adapter = new PhotoWallAdapter(getActivity(), new ArrayList<ProductItem>());
		photoWall.setAdapter(adapter);
		adapter.setLazyLoad(true);

		shopId = getArguments().getString("shopID");
		order = getArguments().getString("order");
		sortKey = getArguments().getString("sortKey");
		refer = getArguments().getString("refer");
		// Preloaded products skip the first request, and the cursor then continues from their
		// lastTimestamp.
		ShoppingSimpleResult list = (ShoppingSimpleResult) getArguments().getSerializable("products");
		if (list != null) {
			adapter.addItems(list.items);
			maxTimeStamp = list.lastTimestamp;
		} else {
			requestProducts(REQUEST_PRODUCT);
		}

	}

	@Override
	public boolean isTop() {
		boolean isTop = true;
		// The list counts as at the top when it has no children or its first child's top edge sits
		// at 0.
		View child = photoWall.getChildAt(0);
		if (child != null) {
			Rect r = new Rect();
			child.getHitRect(r);
			if (r.top != 0) {
				isTop = false;
			}
		}
		return isTop;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// Clicks on header rows are ignored.
		if (position >= photoWall.getHeaderViewsCount()) {
			Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
			ArrayList<ProductItem> products = new ArrayList<ProductItem>();
			List<ProductItem> datas = adapter.getItems();
			// The list is copied from the clicked item to the end. With 2 headers and position 5,
			// copying starts at item index 3. lastPosition still carries the raw position, headers
			// included.
			for (int i = (position - photoWall.getHeaderViewsCount()); i < datas.size(); i++) {
				products.add(datas.get(i));
			}
			intent.putExtra("products", products);
			Messenger messenger = new Messenger(handler);
			intent.putExtra("lastPosition", position);
			intent.putExtra("handler", messenger);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		requestProducts(REQUEST_MORE_PRODUCT);
	}

	@Override
	public void onRefresh() {
		requestProducts(REQUEST_PRODUCT);
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (photoWall != null) {
			// Indices are made relative to the data items, so firstVisible is negative while
			// headers are on screen.
			firstVisible = firstVisibleItem - photoWall.getHeaderViewsCount();
			lastVisible = firstVisible + visibleItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Images are loaded only at scroll state 0 and only for a valid range, which skips the
		// work while headers are still in view.
		if (scrollState == 0 && adapter != null) {
			if (firstVisible >= 0 && lastVisible > 0) {
				adapter.loadVisibleItems(firstVisible, lastVisible);
			}
		}
	}

	/**
	 * 恢复之前记录的位置
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pendingPosition > 0) {
			photoWall.setAdapter(adapter);
			photoWall.setSelectionFromTop(pendingPosition, 0);
			pendingPosition = -1;
		}
	}

}
