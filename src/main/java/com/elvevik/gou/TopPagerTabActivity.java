/*
 * Shows ranking categories as tabs, each a TopFragment given the category's appId as categoryID.
 * When the local content provider has a conver row with opentype=1, tabs come from its child rows
 * through createTabs and useTabs, and the tabIndex extra preselects the tab whose appId matches.
 * Otherwise the categories are fetched with a DailyTopRequest while a LoadingInfoView hides the
 * content, and the tabs are built from the response with the same preselection. The loading, error
 * and refresh views serve only that network path.
 */
package com.elvevik.gou;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.fragment.TabPagerAdapter;
import com.elvevik.gou.fragment.TopFragment;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.DailyTopRequest;
import com.elvevik.gou.request.DailyTopRequest.DailyTopCategory;
import com.elvevik.gou.request.DailyTopRequest.DailyTopData;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopPagerTabActivity extends PagerTabActivity implements
        LoadingInfoView.RefreshListener {
    private LoadingInfoView loadingView;
    private ViewGroup contentParent;

    /**
     * One tab per category in list order, so tab i is category i, which both tabIndex lookups
     * depend on.
     */
    private List<TabPagerAdapter.TabInfo> toFragmentItems(
            List<DailyTopCategory> categories) {
        List<TabPagerAdapter.TabInfo> items = new ArrayList<TabPagerAdapter.TabInfo>();
        for (int i = 0; i < categories.size(); i++) {
            DailyTopCategory rank = categories.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("categoryID", rank.appId);
            TabPagerAdapter.TabInfo info = new TabPagerAdapter.TabInfo();
            info.fragmentClass = TopFragment.class;
            info.title = rank.appName;
            info.args = bundle;
            items.add(info);
        }
        return items;
    }

    private void loadData() {
        requestTopData();
    }

    /**
     * Reads id and name of child rows whose parent_id is the id of the conver row with opentype=1,
     * through a subquery in the selection. With no rows, or a null cursor, a single fallback
     * category Combine_Default is returned, so the list is never empty.
     */
    private List<DailyTopCategory> loadCategories() {
        List<DailyTopCategory> categories = new ArrayList<DailyTopCategory>();
        Cursor cursor = getContentResolver().query(
                FenvolinContract.ConversubColumns.CONTENT_URI,
                new String[] { "id", "name" },
                "parent_id=(select id from conver where opentype=1)", null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                DailyTopCategory rank = new DailyTopCategory();
                rank.appId = cursor.getString(0);
                rank.appName = cursor.getString(1);
                categories.add(rank);
            }
            cursor.close();
        }
        if (categories.size() == 0) {
            DailyTopCategory rank = new DailyTopCategory();
            rank.appId = "Combine_Default";
            rank.appName = "排行榜";
            categories.add(rank);
        }
        return categories;
    }

    /**
     * domainName comes from the same tabIndex extra used to preselect a tab. The date range runs
     * from 0 to 9223372036854775807, the largest long value. The request is executed directly and
     * tagged with message type 100.
     */
    private void requestTopData() {
        showLoading();
        String domainName = getIntent().getStringExtra("tabIndex");
        Map<String, String> param = new HashMap<String, String>();
        param.put("startDate", "0");
        param.put("endDate", "9223372036854775807");
        param.put("domainName", domainName);

        Message msg = handler.obtainMessage(100);
        DailyTopRequest request = new DailyTopRequest(this, param, msg);
        request.execute();
    }

    private void showLoading() {
        contentParent.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showError() {
        contentParent.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
        log2.error("load top data error");
    }

    /**
     * True only for a non-null cursor with at least one opentype=1 row; the cursor is closed
     * before returning.
     */
    private boolean hasCategories() {
        Cursor cur = getContentResolver().query(
                FenvolinContract.ConverColumns.CONTENT_URI,
                new String[] { "_id" },
                "opentype=1",
                null,
                null);
        if (cur != null) {
            boolean has = cur.getCount() > 0;
            cur.close();
            return has;
        }
        return false;
    }

    /**
     * Calls super first, then shows the error view, whose refresh listener reruns requestTopData.
     */
    @Override
    protected void onRequestFailed(int type, RequestException error) {
        super.onRequestFailed(type, error);
        showError();
    }

    /**
     * A null result skips tab setup but still reveals the content and hides the loading view. Tabs
     * are set up before selectTab so the index points at the new tabs; the first category whose
     * appId equals tabIndex wins, so tabIndex "b" with categories a, b, c selects tab 1.
     */
    @Override
    protected void onRequestSucceeded(int type, Object result) {
        super.onRequestSucceeded(type, result);
        if (result != null) {
            DailyTopData data = (DailyTopData) result;
            List<DailyTopCategory> categories = data.categories;
            List<TabPagerAdapter.TabInfo> fragmentItems = toFragmentItems(categories);
            setupTabs(fragmentItems);
            String tabIndex = getIntent().getStringExtra("tabIndex");
            if (!TextUtils.isEmpty(tabIndex)) {
                List<DailyTopCategory> tabCategories = categories;
                for (int i = 0; i < tabCategories.size(); i++) {
                    DailyTopCategory category = tabCategories.get(i);
                    if (tabIndex.equals(category.appId)) {
                        selectTab(i);
                        break;
                    }
                }
            }
        }
        contentParent.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlg_hot_pager;
    }

    @Override
    protected List<TabPagerAdapter.TabInfo> createTabs() {
        return toFragmentItems(loadCategories());
    }

    /**
     * Re-queries the provider on every call.
     */
    @Override
    public boolean useTabs() {
        return hasCategories();
    }

    /**
     * With local categories, preselection walks the same loadCategories list that createTabs turns
     * into tabs; without them, the network load starts and the tabs are built in
     * onRequestSucceeded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentParent = (ViewGroup) findViewById(R.id.dataparent);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        loadingView.setRefreshListener(this);
        if (hasCategories()) {
            String tabIndex = getIntent().getStringExtra("tabIndex");
            if (!TextUtils.isEmpty(tabIndex)) {
                List<DailyTopCategory> tabCategories = loadCategories();
                for (int i = 0; i < tabCategories.size(); i++) {
                    DailyTopCategory category = tabCategories.get(i);
                    if (tabIndex.equals(category.appId)) {
                        selectTab(i);
                        break;
                    }
                }
            }
        } else {
            loadData();
        }
    }

    /**
     * Retry always reruns the network request.
     */
    @Override
    public void onRefresh() {
        requestTopData();
    }
}
