/*
 * Tab pager for one shop group. It builds three ExcelentFragment tabs that share the group id from
 * the intent and differ only in their type value, then sets the title from the group name.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvevik.gou.fragment.ExcelentFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class ExcelentPagerActivity extends PagerTabActivity {

	@Override
	public int getLayoutId() {
		return R.layout.mlg_excellent_shop_pager;
	}

	@Override
	protected List<TabInfo> createTabs() {
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		// A fresh Bundle for each tab gives each its own type (2, 3, then 1) instead of one Bundle
		// changed three times.
		String groupId = getIntent().getStringExtra("shopgroupid");
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		bundle.putString("groupID", groupId);
		tabs.add(new TabInfo(ExcelentFragment.class, bundle, "最近推荐"));
		bundle = new Bundle();
		bundle.putInt("type", 3);
		bundle.putString("groupID", groupId);
		tabs.add(new TabInfo(ExcelentFragment.class, bundle, "最近上新"));
		bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("groupID", groupId);
		tabs.add(new TabInfo(ExcelentFragment.class, bundle, "TOP10"));
		return tabs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("shopgroupname");
		// Falls back to a fixed label when the intent carries no group name or an empty one.
		if(TextUtils.isEmpty(name)) {
			name = "好店";
		}
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(name);
		findViewById(R.id.back).setOnClickListener(backClickListener);
	}
}
