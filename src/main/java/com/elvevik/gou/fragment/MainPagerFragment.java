/*
 * Builds the tabs of a main pager screen from rows of an order table in a content provider, and
 * runs a header with an order tip and several buttons. Only rows whose id also exists in the
 * conver table become tabs. If none pass, the list from AppUtils is used, and if that is empty
 * too, two fixed tabs are used. Each row's opentype picks the tab's fragment class. updateTabs
 * either shows the tip or registers a ContentObserver that calls updateTabs again when the conver
 * table changes; that observer is unregistered in onDestroy.
 */
package com.elvevik.gou.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.OrderActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.ConverRequest.ConverItem;

import java.util.ArrayList;
import java.util.List;

public class MainPagerFragment extends PagerTabFragment implements
		View.OnClickListener {

	/**
	 * Rows come back in item_index order, and the column positions 0 to 2 follow the projection
	 * order. The AppUtils fallback list is not filtered by isChannelAvailable.
	 */
	private List<ConverItem> loadCategories() {
		List<ConverItem> categories = new ArrayList<ConverItem>();
		Context context = AppUtils.getAppContext();
		ContentResolver resolver = context.getContentResolver();
		Cursor c= resolver.query(FenvolinContract.OrderTableColumns.CONTENT_URI, new String[]{"item_id","item_name","opentype"}, null, null, "item_index");
		if(c != null){
			while(c.moveToNext()){
				ConverItem item = new ConverItem();
				item.id=c.getString(0);
				item.name=c.getString(1);
				item.openType=c.getInt(2);
				// This runs one extra query per row, so N order rows cost N lookups in the conver
				// table.
				if(isChannelAvailable(item.id)){
					categories.add(item);
				}
			}
			c.close();
		}
		if(categories.size() == 0){
			categories = AppUtils.getOrderChannels();
		}
		return categories;
	}

	ImageView loadingImage;

	private void scheduleTipCheck() {
		// Each call posts a new MainPagerAnimTask on the inherited handler, to run after 1500 ms.
		handler.postDelayed(new MainPagerAnimTask(this), 1500L);
	}

	private void openOrder() {
		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtra("showActionTip", true);
		startActivity(intent);
		// Called after the activity starts, with the channel-order event string resource.
		LoggerFactory.initialize(getActivity(),
				R.string.umeng_event_channel_order);
	}

	private boolean hasEditableOrder() {
		Context context = AppUtils.getAppContext();
		ContentResolver resolver = context.getContentResolver();

		// The result is true when at least one row has editable=1, and false when there are none
		// or the cursor is null.
		Cursor cursor = resolver.query(FenvolinContract.ConverColumns.CONTENT_URI,
				new String[] { "_id" },
				"editable=1", null, null);
		boolean result = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	private ImageView searchIcon;

	private View orderTipParent;

	/**
	 * Any exception is swallowed, so if an earlier step throws, the preference is not cleared and
	 * updateTabs may show the tip again.
	 */
	private void hideOrderTip() {
		try {
			orderTipParent.setVisibility(View.GONE);
			orderTipParent.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.mlg_fade_out));
			PreferenceStore.putBoolean("order_should_show_tip",
					false);
		} catch (Exception e) {

		}
	}

	private void openSearch() {
		Intent intent = new Intent(getActivity(), SearchTabActivity.class);
		startActivity(intent);
	}

	/**
	 * Only items with openType 0, 2 or 20 are counted. For the list [0 "a", 1 "b", 2 "c"]: cate
	 * "c" gives 1, and cate "b" is never matched because it is not counted, so the loop ends and
	 * returns the full count, 2.
	 */
	private int indexOfCategory(List<ConverItem> all, String cate) {
		int index = 0;
		for (int i = 0; i < all.size(); i++) {
			ConverItem item = all.get(i);
			if (item.openType == 0
					|| item.openType == 2
					|| item.openType == 20) {
				if (item.id.equals(cate)) {
					return index;
				}
				index++;
			}
		}
		return index;
	}
	
	private OrderTipObserver orderTipObserver;
	
	/**
	 * "shoparrival" passes without a query. Any other id needs a matching row in the conver table,
	 * and a null cursor counts as unavailable.
	 */
	private boolean isChannelAvailable(String id){
		if("shoparrival".equals(id)){
			return true;
		}else{
			boolean result = true;
			ContentResolver cr = AppUtils.getAppContext().getContentResolver();
			String where = "id=?";
			Cursor c = cr.query(FenvolinContract.ConverColumns.CONTENT_URI, new String[]{"_id"}, where, new String[]{String.valueOf(id)}, null);
			if(c != null){
				result = c.getCount() > 0;
				c.close();
			}else{
				result = false;
			}
			return result;
		}
	}

	/**
	 * Each tab's Bundle carries categoryID, shouldShowAD=true and its index from indexOfCategory.
	 * The two fixed tabs are added only when loadCategories returned nothing, and they get indexes
	 * 0 and 1 with no shouldShowAD entry.
	 */
	@Override
	protected List<TabInfo> getTabs() {
		List<TabInfo> infolist = new ArrayList<TabInfo>();
		List<ConverItem> categories = loadCategories();
		int i;
		TabInfo info;
		String title;
		Class clazz;
		String categoryID;
		for (i = 0; i < categories.size(); i++) {
			Bundle args = new Bundle();
			categoryID = categories.get(i).id;
			args.putSerializable("categoryID", categoryID);
			args.putSerializable("shouldShowAD", true);
			args.putInt("index",indexOfCategory(categories,categories.get(i).id));
			clazz = fragmentForType(categories.get(i).openType);
			title = categories.get(i).name;
			info = new TabInfo();
			info.fragmentClass = clazz;
			info.title = title;
			info.args = args;
			infolist.add(info);
		}
		// 没有可用栏目时使用两个默认栏目
		if (infolist.size() == 0) {
			Bundle args = new Bundle();
			String combine = "Combine_058985b630953675f099ec4169eaae51";
			args.putString("categoryID", combine);
			args.putInt("index", 0);
			info = new TabInfo();
			info.fragmentClass = MainFragment.class;
			info.title = "服饰穿搭";
			info.args = args;
			infolist.add(info);
			
			Bundle mixArgs = new Bundle();
			String mix = "Combine_Default";
			mixArgs.putString("categoryID", mix);
			mixArgs.putInt("index", 1);
			info = new TabInfo();
			info.fragmentClass = MainFragment.class;
			info.title = "潮包美鞋";
			info.args = mixArgs;
			infolist.add(info);
		}
		return infolist;
	}

	/**
	 * Nothing happens while the tip is already on screen. The observer field is checked for null,
	 * so at most one observer is registered, and it watches descendant URIs too. Any exception,
	 * for example before the views are bound, is ignored.
	 */
	public void updateTabs() {
		try {
			boolean shouldShowTip = PreferenceStore.getBoolean(
					"order_should_show_tip", true);
			if (!orderTipParent.isShown()) {
				if (shouldShowTip && hasEditableOrder()) {
					orderTipParent.setVisibility(View.VISIBLE);
					orderTipParent.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.mlg_fade_in));
					searchIcon.setImageResource(R.drawable.mlg_order_add);
				}
				if (shouldShowTip && !hasEditableOrder() && orderTipObserver == null) {
					orderTipObserver = new OrderTipObserver(new Handler());
					getActivity()
							.getContentResolver()
							.registerContentObserver(
									FenvolinContract.ConverColumns.CONTENT_URI,
									true, orderTipObserver);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * onChange runs on the looper of the Handler given to the constructor. updateTabs creates that
	 * Handler, so it is the looper of whichever thread first registers the observer.
	 */
	private class OrderTipObserver extends ContentObserver {

		public OrderTipObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateTabs();
		}

	}

	/**
	 * 通知当前页面的 Fragment 重置
	 */
	@Override
	public void onReset() {
		// The current page is cast to BaseFragment, and a null page is skipped.
		BaseFragment fragment = (BaseFragment) getCurrentFragment();
		if (fragment != null) {
			fragment.onReset();
		}
	}

	/**
	 * Type 0, and any type not listed here, falls back to MainFragment.
	 */
	private Class<?> fragmentForType(int type) {
		Class<?> clazz = MainFragment.class;
		if (type == 2) {
			clazz = GuessFavBabyFragment.class;
		} else if (type == 3) {
			clazz = ThemeListFragment.class;
		} else if (type == 6) {
			clazz = PromotionFragment.class;
		} else if (type == 1) {
			clazz = TopFragment.class;
		} else if (type == 20) {
			clazz = MXSuitFragment.class;
		} else if (type == 21) {
			clazz = ShopArriveTabFragment.class;
		}
		return clazz;
	}

	public void addInterceptView(View view) {
		viewPager.addIntereptView(view);
	}

	/**
	 * The search icon is set to the plain search drawable only when there is no editable order.
	 * Otherwise it keeps whatever the layout gives it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingImage = (ImageView) view.findViewById(R.id.guang);
		searchIcon = (ImageView) view.findViewById(R.id.search);
		orderTipParent = view.findViewById(R.id.ordertipparent);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.order).setOnClickListener(this);
		view.findViewById(R.id.title).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.search))
				.setOnClickListener(this);
		orderTipParent.setOnClickListener(this);
		if (!hasEditableOrder()) {
			searchIcon.setImageResource(R.drawable.mlg_b_search);
		}
	}

	@Override
	protected void onTabPageChanged(int index) {
		// The first page (index 0) sets touch mode 1, and every later page sets touch mode 2.
		if (getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			// 按当前页切换侧滑菜单的触摸模式
			activity.getSlidingMenu().setTouchMode(
					index > 0 ? 2
							: 1);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadingImage != null) {
			// This assumes the guang view's drawable is an AnimationDrawable. The field is then
			// cleared.
			AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
			if (frameAnimation.isRunning()) {
				frameAnimation.stop();
			}
		}
		loadingImage = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			((MainActivity) getActivity()).toggleSlidingMenu();
		} else if (v.getId() == R.id.order) {
			openOrder();
		} else if (v.getId() == R.id.ordertipparent) {
			hideOrderTip();
		} else if (v.getId() == R.id.title) {
			onReset();
		} else if (v.getId() == R.id.search) {
			openSearch();
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.mlg_mainfragment_pager;
	}

	@Override
	public void onResume() {
		// Every resume schedules another delayed task.
		super.onResume();
		scheduleTipCheck();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The observer is unregistered only if updateTabs created it. The field itself is left
		// set.
		if(orderTipObserver != null){
			getActivity().getContentResolver().unregisterContentObserver(orderTipObserver);
		}
	}
	
}
