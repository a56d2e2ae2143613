package com.elvevik.gou.fragment;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.helper.AppUtils;

public class SuitPagerFragment extends PagerTabFragment {
	/**
	 * openType 0 maps to KDSuitFragment; any other value maps to MXSuitFragment.
	 */
	private Class classForOpenType(int openType) {
		Class cls = openType == 0 ? KDSuitFragment.class : MXSuitFragment.class;
		return cls;
	}

	@Override
	protected List<TabPagerAdapter.TabInfo> getTabs() {
		List<TabPagerAdapter.TabInfo> result = new ArrayList<TabPagerAdapter.TabInfo>();
		// Tabs come from the "suit" config as a JSON array. Each entry needs an int openType; name
		// is optional. A parse error stops the loop but keeps the tabs already added.
		try {
			String configValue = AppUtils.getConfigValue(getActivity(), "suit");
			JSONArray array = new JSONArray(configValue);
			for (int i = 0; i < array.length(); i++) {
				JSONObject dataObj = array.getJSONObject(i);
				SuitPagerItem item = new SuitPagerItem();
				item.openType = dataObj.getInt("openType");
				item.name = dataObj.optString("name");

				Bundle bundle = new Bundle();
				bundle.putSerializable("data", item);

				TabPagerAdapter.TabInfo tabInfo = new TabPagerAdapter.TabInfo();
				tabInfo.fragmentClass = classForOpenType(item.openType);
				tabInfo.title = item.name;
				tabInfo.args = bundle;
				result.add(tabInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no tabs, one tab for openType 1 is added without args.
		if (result.size() == 0) {
			TabPagerAdapter.TabInfo info = new TabPagerAdapter.TabInfo();
			info.fragmentClass = classForOpenType(1);
			info.title = "明星搭配";
			result.add(info);
		}
		return result;
	}

	public static class SuitPagerItem implements Serializable {
		public String name;
		public int openType;
	}
}
