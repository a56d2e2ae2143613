/*
 * Turns the category list passed as "data" into pager tabs, one per category except those titled
 * "专辑". Each tab opens an AddChannelFragment holding that category's items and title.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;

import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.request.ChannelCategory;

import java.util.ArrayList;
import java.util.List;

public class AddChannelTabsFragment extends PagerTabFragment {

    @Override
    protected List getTabs() {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        ArrayList<ChannelCategory> categories = (ArrayList<ChannelCategory>) getArguments().getSerializable("data");
        for (int i = 0; i < categories.size(); i++) {
            TabInfo tab = new TabInfo();
            tab.fragmentClass = AddChannelFragment.class;
            Bundle b = new Bundle();
            // AddChannelFragment reads this "data" list as its grid items and marks each one
            // subscribed against the channel provider.
            b.putSerializable("data", categories.get(i).dragItems);
            b.putString("title", categories.get(i).title);
            tab.title = categories.get(i).title;
            tab.args = b;
            // Categories titled "专辑" are built but not added, so tab indices shift against
            // category indices after one.
            if (!"专辑".equals(categories.get(i).title)) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

}
