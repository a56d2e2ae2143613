/*
 * Supplies the tabs for the pager base class, each backed by a ShopProductFragment whose arguments
 * are copied from this fragment's own. One tab is built per title, so with the single title only
 * index 0 runs: sortKey "default", order "desc" and the preloaded products. refreshAll and isTop
 * forward to the child fragments the base class currently holds.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.view.FixedScrollView.IFixViewPositionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺商品fragment,负责添加tabview
 */
public class ShopProductTabFragment extends PagerTabFragment implements IFixViewPositionListener {

	/**
	 * The loop is bounded by titles, so the sortKeys entries beyond the title count are not read.
	 */
	private List buildTabs() {
		List tabList = new ArrayList();
		String[] titles = new String[]{"新品"};
	 	String[] sortKeys = new String[]{"default", "price", "soldout"};
		for (int i = 0; i < titles.length; i++) {
			Bundle bundle = new Bundle();
			// Index 1 gets ascending order and every other index gets descending.
			if (i == 1) {
				bundle.putString("order", "asc");
			} else {
				bundle.putString("order", "desc");
			}
			bundle.putString("sortKey", sortKeys[i]);
			bundle.putString("categoryID", getArguments().getString("categoryID"));
			bundle.putString("refer", getArguments().getString("refer"));
			// Only the first tab receives the preloaded products, which lets its fragment skip the
			// initial request.
			if(i == 0) {
				bundle.putSerializable("products", getArguments().getSerializable("products"));
			}
			bundle.putString("shopID", getArguments().getString("shopID"));
			TabInfo info = new TabInfo();
			info.fragmentClass = ShopProductFragment.class;
			info.args = bundle;
			info.title = titles[i];
			tabList.add(info);
		}
		return tabList;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.pager_tab_view;
	}

	@Override
	protected View createTabView(final TabInfo tabInfo, final int position) {
		View tab = inflater.inflate(R.layout.baby_toprank_tab_view, null);
		TextView text = (TextView) tab.findViewById(R.id.text);
		text.setText(tabInfo.title);
		ImageView tag = (ImageView) tab.findViewById(R.id.image_tag);
		// The tag image is shown only on the tab at position 1, and it starts disabled.
		if (position == 1) {
			tag.setVisibility(View.VISIBLE);
		}
		tag.setEnabled(false);
		View tab_layout = tab.findViewById(R.id.tab_layout);
		// The tag from getTabTag identifies the tab, while the click listener is attached to the
		// inner tab_layout view, not the root.
		tab.setTag(getTabTag(tabInfo, position));
		tab_layout.setOnClickListener(new TabViewClickListener(this, position, tag));
		return tab;
	}

	/**
	 * 刷新所有fragment
	 */
	public void refreshAll() {
		List list = getFragments();
		for (int i = 0; i < list.size(); i++) {
			Fragment fragment = (Fragment) list.get(i);
			// Null entries are skipped. Every non-null entry is cast to ShopProductFragment, so
			// other fragment types would fail here.
			if (fragment != null) {
				((ShopProductFragment) fragment).refresh();
			}
		}
	}

	@Override
	protected List getTabs() {
		return buildTabs();
	}

	@Override
	public boolean isTop() {
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			return ((ShopProductFragment) fragment).isTop();
		}
		// Reports not-at-top when no current fragment exists.
		return false;
	}

}
