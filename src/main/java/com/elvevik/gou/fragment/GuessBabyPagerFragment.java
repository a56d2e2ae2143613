/*
 * Builds the pager's tabs from the guess config, a JSON array of categories, choosing one of two
 * list fragments per entry. Reload and activity results are forwarded to the current tab. With no
 * usable config, a single untitled GuessFavBabyFragment tab is used. The back and search buttons
 * toggle the host's sliding menu or open the search screen.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.request.StreetProductsRequest.StreetCategory;
import com.elvevik.gou.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GuessBabyPagerFragment extends PagerTabFragment implements
        View.OnClickListener {


    @Override
    protected List<TabInfo> getTabs() {
        List<TabInfo> list = new ArrayList<TabInfo>();
        List<StreetCategory> categories = updateTabs();
        // Fallback tab with empty args and no title, used when the config is missing, empty or
        // unreadable from its first entry.
        if (categories == null || categories.size() == 0) {
            TabInfo value = new TabInfo();
            value.fragmentClass = GuessFavBabyFragment.class;
            value.args = new Bundle();
            list.add(value);
        } else {
            for (int i = 0; i < categories.size(); i++) {
                Bundle b = new Bundle();
                b.putSerializable("categoryID", categories.get(i).name);
                TabInfo value = new TabInfo();
                // openType 2 selects GuessFavBabyFragment and any other value selects
                // GuessAlbumFragment. The entry's name goes in as categoryID, and its appId
                // becomes the title.
                value.fragmentClass = categories.get(i).showStyle == 2 ? GuessFavBabyFragment.class : GuessAlbumFragment.class;
                value.title = categories.get(i).appId;
                value.args = b;
                list.add(value);
            }
        }
        return list;
    }


    private List<StreetCategory> updateTabs() {
        List<StreetCategory> list = new ArrayList<StreetCategory>();
        String config = AppUtils.getConfigValue(getActivity(), "guess");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONArray array = new JSONArray(config);
                for (int i = 0; i < array.length(); i++) {
                    StreetCategory sc = new StreetCategory();
                    sc.name = array.getJSONObject(i).getString("combine_app_id");
                    sc.appId = array.getJSONObject(i).getString("original_app_name");
                    sc.showStyle = array.getJSONObject(i).getInt("openType");
                    list.add(sc);
                }
            } catch (Exception e) {

            }
        }
        return list;
    }

    @Override
    public void onReload() {
        // The current tab must implement WebviewActions or this cast throws; a null tab is
        // skipped.
        WebviewActions f = (WebviewActions) getFragmentAt(getCurrentIndex());
        if (f != null) {
            f.onReload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getFragmentAt(getCurrentIndex());
        if (f != null) f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            ((MainActivity) getActivity()).toggleSlidingMenu();
        } else if (id == R.id.search) {
            openSearch();
        }
    }

    private void openSearch() {
        Intent search = new Intent(getActivity(), SearchTabActivity.class);
        startActivity(search);
    }

}
