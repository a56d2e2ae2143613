/*
 * Turns the DailyTopData passed in the "data" argument into pager tabs, one TopFragment per
 * category. Each tab gets the category's appId as "categoryID" and its appName as the title.
 * getTabs calls getCategories and then createTabs. When the data is missing or has no categories,
 * a single fallback category with appId "Combine_Default" is used instead. Page changes set the
 * activity's sliding-menu touch mode.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.request.DailyTopRequest.DailyTopCategory;
import com.elvevik.gou.request.DailyTopRequest.DailyTopData;

import java.util.ArrayList;
import java.util.List;

public class TopPagerTabFragment extends PagerTabFragment
{
    private List<DailyTopCategory> getCategories()
    {
        List<DailyTopCategory> items = null;
        DailyTopData list = (DailyTopData)getArguments().getSerializable("data");
        if (null == list || list.categories.size() == 0) {// 如果数据为空则使用默认值（排行榜）
            items = new ArrayList<DailyTopCategory>();
            DailyTopCategory top = new DailyTopCategory();
            top.appName = "排行榜";
            top.appId = "Combine_Default";
            items.add(top);
        } else {
            // The argument's own list is returned without copying.
            items = list.categories;
        }
        return items;
    }

    @Override
    protected List<TabInfo> getTabs()
    {
        List<DailyTopCategory> categories = getCategories();
        return createTabs(categories);
    }

    @Override
    protected void onTabPageChanged(int pos)
    {
        MainActivity activity = (MainActivity)getActivity();
        // Page 0 sets touch mode 1; any later page, for example pos 3, sets 2.
        activity.getSlidingMenu().setTouchMode(pos > 0 ? 2 : 1);
    }

    private List<TabInfo> createTabs(List<DailyTopCategory> categories)
    {
        List<TabInfo> items = new ArrayList<TabInfo>();
        // Tabs keep the order of the categories. An empty list yields no tabs, but getCategories
        // never returns one.
        for (int i = 0; i < categories.size(); i++) {
            DailyTopCategory category = categories.get(i);
            Bundle args = new Bundle();
            // Each TopFragment reads its category id under the key "categoryID".
            args.putString("categoryID", category.appId);
            TabInfo page = new TabInfo();
            page.fragmentClass = TopFragment.class;
            page.args = args;
            page.title = category.appName;
            items.add(page);
        }

        return items;
    }
}
