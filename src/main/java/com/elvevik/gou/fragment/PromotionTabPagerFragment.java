/*
 * Builds the tabs of a promotion pager from category rows in a content provider, falls back to a
 * JSON config entry when no rows are stored, and then appends categories from a second config
 * entry. getTabs runs updateTabs and passes its list to buildTabItems, which maps each category's
 * show type to a fragment class and hands it the category id and show type as arguments. A mode
 * button flips between two item layouts and pushes the new mode to each child
 * PromotionBaseFragment through loadData, while the other buttons open MainActivity's sliding menu
 * or the search activity.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.QueryPreferenceItemsRequest.PreferenceCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PromotionTabPagerFragment extends PagerTabFragment implements View.OnClickListener {
	// 0 shows the small item layout, 1 the big one
	private int mode = 0;
	/**
	 * Assigned in onViewCreated, so toggleMode must only run after the view exists.
	 */
	private ImageView modeButton = null;

	/**
	 * Columns are read by index, so the projection order id, name, show_type must match
	 * getString(0), getString(1) and getInt(2).
	 */
	private List<PreferenceCategory> updateTabs() {
		List<PreferenceCategory> appList = new ArrayList<PreferenceCategory>();
		Cursor cursor = getActivity().getContentResolver().query(FenvolinContract.ConversubColumns.CONTENT_URI, new String[]{"id", "name", "show_type"}, "parent_id='9411649049339703101'", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PreferenceCategory preferenceCategory = new PreferenceCategory();
				preferenceCategory.appId = cursor.getString(0);
				preferenceCategory.name = cursor.getString(1);
				preferenceCategory.showStyle = cursor.getInt(2);
				appList.add(preferenceCategory);
			}
			cursor.close();
		}
		// nothing stored yet: fall back to the configured promotion categories
		if (appList.size() == 0) {
			// Any parse error silently ends the loop but keeps earlier entries: with three objects
			// where the second lacks "type", the first is added and the second throws before its
			// add, leaving one category.
			try {
				String category = AppUtils.getConfigValue(AppUtils.getAppContext(), "promotion");
				if (!TextUtils.isEmpty(category)) {
					JSONArray appnames = new JSONArray(category);
					for (int i = 0; i < appnames.length(); i++) {
						PreferenceCategory preferenceCategory = new PreferenceCategory();
						preferenceCategory.appId = appnames.getJSONObject(i).getString("id");
						preferenceCategory.name = appnames.getJSONObject(i).getString("name");
						preferenceCategory.showStyle = appnames.getJSONObject(i).getInt("type");
						appList.add(preferenceCategory);
					}
				}
			} catch (Exception e) {
			}
		}
		// Runs whether the provider or the fallback supplied categories, so these entries always
		// come after the others in tab order.
		String category = AppUtils.getConfigValue(AppUtils.getAppContext(), "banjia");
		if (!TextUtils.isEmpty(category)) {
			try {
				JSONArray appnames = new JSONArray(category);
				for (int i = 0; i < appnames.length(); i++) {
					PreferenceCategory preferenceCategory = new PreferenceCategory();
					preferenceCategory.appId = appnames.getJSONObject(i).getString("id");
					preferenceCategory.name = appnames.getJSONObject(i).getString("name");
					preferenceCategory.showStyle = appnames.getJSONObject(i).getInt("type");
					appList.add(preferenceCategory);
				}
			} catch (Exception e) {
			}
		}
		return appList;
	}

	private void toggleMode() {
		if (mode == 0) {
			mode = 1;
		} else {
			mode = 0;
		}
		// The image follows the new mode: the small drawable for 0, the big one for 1.
		modeButton.setImageResource(mode == 0 ? R.drawable.mlg_but_small : R.drawable.mlg_but_big);
		// Only fragments returned by getFragments are reloaded; null slots and fragments of other
		// types are skipped.
		List<Fragment> fragmentList = getFragments();
		for (int i = 0; i < fragmentList.size(); i++) {
			Fragment fragment = fragmentList.get(i);
			if (fragment != null && fragment instanceof PromotionBaseFragment) {
				((PromotionBaseFragment) fragment).loadData(mode);
			}
		}
	}

	private void openSearch() {
		Intent intent = new Intent(getActivity(), SearchTabActivity.class);
		startActivity(intent);
	}

	/**
	 * Produces one tab per category in input order, with its class chosen by fragmentClassFor.
	 */
	private List<TabInfo> buildTabItems(List<PreferenceCategory> preferenceCategories) {
		List<TabInfo> items = new ArrayList<TabInfo>();
		for (int i = 0; i < preferenceCategories.size(); i++) {
			PreferenceCategory pc = preferenceCategories.get(i);
			Bundle bundle = new Bundle();
			// The keys categoryID and showType are what each tab fragment receives as arguments.
			bundle.putSerializable("categoryID", pc.appId);
			bundle.putInt("showType", pc.showStyle);
			TabInfo item = new TabInfo();
			item.fragmentClass = fragmentClassFor(pc.showStyle);
			item.title = pc.name;
			item.args = bundle;
			items.add(item);
		}
		// With no categories at all, a single untitled PromotionFragment tab is added, using the
		// host activity's category_dominname extra, which may be null.
		if (preferenceCategories.size() == 0) {
			String tagId = getActivity().getIntent().getStringExtra("category_dominname");
			Bundle bundle = new Bundle();
			bundle.putString("categoryID", tagId);
			TabInfo item = new TabInfo();
			item.fragmentClass = PromotionFragment.class;
			item.args = bundle;
			items.add(item);
		}
		return items;
	}

	/**
	 * Show type 10 gives BJPromotionFragment and 5 gives LimitPromotionFragment; any other value,
	 * such as 3, keeps PromotionFragment.
	 */
	private Class<?> fragmentClassFor(int showType) {
		Class<?> clazz = PromotionFragment.class;
		switch (showType) {
			case 10:
				clazz = BJPromotionFragment.class;
				break;
			case 5:
				clazz = LimitPromotionFragment.class;
				break;
		}
		return clazz;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.mlg_main_promotion_pager;
	}

	@Override
	protected List<TabInfo> getTabs() {
		// The provider query runs synchronously on the calling thread each time the tabs are
		// requested.
		List<PreferenceCategory> appList = updateTabs();
		return buildTabItems(appList);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		modeButton = (ImageView) view.findViewById(R.id.changemode);
		view.findViewById(R.id.back).setOnClickListener(this);
		modeButton.setOnClickListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The cast requires the host activity to be a MainActivity.
		if (view.getId() == R.id.back) {
			((MainActivity) getActivity()).toggleSlidingMenu();
		} else if (view.getId() == R.id.changemode) {
			toggleMode();
		} else if (view.getId() == R.id.search) {
			openSearch();
		}
	}
}
