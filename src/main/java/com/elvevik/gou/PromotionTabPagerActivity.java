/*
 * Shows the promotion sub-categories of the category id passed in the "category_dominname" extra
 * as pager tabs. When the local catalogue contains that id, useTabs is true and the base onCreate
 * builds the tabs from local sub-category rows. Otherwise no tabs are built there, and a
 * QueryPreferenceItemsRequest fetches the categories while a loading view is shown, with tabs set
 * up in onRequestSucceeded. In both paths an optional "tabIndex" extra names a category appId to
 * preselect.
 */
package com.elvevik.gou;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.fragment.LimitPromotionFragment;
import com.elvevik.gou.fragment.PromotionFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.QueryPreferenceItemsRequest;
import com.elvevik.gou.request.QueryPreferenceItemsRequest.PreferenceCategory;
import com.elvevik.gou.request.QueryPreferenceItemsRequest.PreferenceResult;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠活动
 */
public class PromotionTabPagerActivity extends PagerTabActivity implements LoadingInfoView.RefreshListener {

    private LoadingInfoView loadingView;
    private ViewGroup dataParent;

    /**
     * Each category becomes one tab whose arguments carry its id and show style. Show style 5
     * picks LimitPromotionFragment and any other value picks PromotionFragment.
     */
    private List<TabInfo> createTabInfos(List<PreferenceCategory> categories) {
        List<TabInfo> tabList = new ArrayList<TabInfo>();
        for (int i = 0; i < categories.size(); i++) {
            PreferenceCategory category = categories.get(i);
            Bundle params = new Bundle();
            params.putSerializable("categoryID", category.appId);
            params.putInt("showType", category.showStyle);
            TabInfo tabInfo = new TabInfo();
            tabInfo.fragmentClass = category.showStyle == 5 ? LimitPromotionFragment.class : PromotionFragment.class;
            tabInfo.title = category.name;
            tabInfo.args = params;
            tabList.add(tabInfo);
        }

        // With no categories, a single untitled PromotionFragment tab for the intent's category is
        // added. setupTabs then hides the strip because there are fewer than two tabs.
        if (categories.size() == 0) {
            String cid = getIntent().getStringExtra("category_dominname");
            Bundle params = new Bundle();
            params.putString("categoryID", cid);
            TabInfo tabInfo = new TabInfo();
            tabInfo.fragmentClass = PromotionFragment.class;
            tabInfo.args = params;
            tabList.add(tabInfo);
        }

        return tabList;
    }

    private void requestOnStart() {
        requestPromotions();
    }

    /**
     * Runs during the base onCreate through useTabs, and again in onCreate. If the extra is
     * absent, String.valueOf turns it into the text "null", which is then looked up as an id.
     */
    private boolean hasCategory() {
		String categoryId = getIntent().getStringExtra(
				"category_dominname");
		boolean hasCategory = false;
		Cursor cursor = getContentResolver().query(
				FenvolinContract.ConverColumns.CONTENT_URI, new String[] { "_id" },
				"id=?", new String[] { String.valueOf(categoryId) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				hasCategory = true;
			}
			cursor.close();
		}
		return hasCategory;
	}

    /**
     * Reads the local sub-category rows whose parent_id is the intent's category, in the order the
     * provider returns them.
     */
    private List<PreferenceCategory> queryCategories() {
        String category = getIntent().getStringExtra("category_dominname");
        List<PreferenceCategory> categories = new ArrayList<PreferenceCategory>();
        Cursor cursor = getContentResolver().query(
                FenvolinContract.ConversubColumns.CONTENT_URI, new String[] { "id",
                        "name", "show_type" }, "parent_id=?",
                        new String[] { String.valueOf(category) }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PreferenceCategory cate = new PreferenceCategory();
                cate.appId = cursor.getString(0);
                cate.name = cursor.getString(1);
                cate.showStyle = cursor.getInt(2);
                categories.add(cate);
            }
            cursor.close();
        }
        return categories;
    }

    /**
     * The timestamp range 0 to Long.MAX_VALUE spans every timestamp. The inherited handler's
     * message with code 100 is handed to the request along with the parameters.
     */
    private void requestPromotions() {
        showLoading();
        String categoryId = getIntent().getStringExtra("category_dominname");
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "1");
        params.put("imgtype", "1");
        params.put("minTimeStamp", "0");
        params.put("domainName", categoryId);
        params.put("maxTimeStamp", String.valueOf(Long.MAX_VALUE));
        Message msg = handler.obtainMessage(100);
        new QueryPreferenceItemsRequest(
                this, params, msg).execute();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        dataParent.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showLoadError(){
        dataParent.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
        log2.error("load promotion data error");
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException exception) {
        super.onRequestFailed(requestCode, exception);
        showLoadError();
    }

    /**
     * A null result builds no tabs, yet the data area is still shown and the loading view hidden.
     */
    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        super.onRequestSucceeded(requestCode, result);
        if (result != null) {
            PreferenceResult pResult = (PreferenceResult) result;
            List<PreferenceCategory> categories = pResult.categories;
            setupTabs(createTabInfos(categories));
            // The tab index is the category's position in the server list. That matches the tab
            // order, because createTabInfos adds one tab per category in the same order.
            String tabIndex = getIntent().getStringExtra("tabIndex");
            if (!TextUtils.isEmpty(tabIndex)) {
                for (int i = 0; i < categories.size(); i++) {
                    if (tabIndex.equals(categories.get(i).appId)) {
                        selectTab(i);
                        break;
                    }
                }
            }
        }
        dataParent.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlg_promotion_pager;
    }

    @Override
    protected List<TabInfo> createTabs() {
        return createTabInfos(queryCategories());
    }

    /**
     * Ties tab building in the base onCreate to whether the category exists locally.
     */
    @Override
    public boolean useTabs() {
        return hasCategory();
    }

    /**
     * super.onCreate has already inflated the layout from getLayoutId and possibly built the tabs.
     * The view lookups below must come before requestOnStart, because showLoading uses them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataParent = (ViewGroup) findViewById(R.id.dataparent);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        loadingView.setRefreshListener(this);
        if (!hasCategory()) {
            requestOnStart();
        } else {
            // For locally built tabs, the preselection repeats the sub-category query so positions
            // match the tab order.
            String tabIndex = getIntent().getStringExtra("tabIndex");
            if (!TextUtils.isEmpty(tabIndex)) {
                List<PreferenceCategory> categories = queryCategories();
                for (int i = 0; i < categories.size(); i++) {
                    if (tabIndex.equals(categories.get(i).appId)) {
                        selectTab(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called from the LoadingInfoView's refresh action, which reissues the same request and shows
     * the loader again.
     */
    @Override
    public void onRefresh() {
        requestPromotions();
    }

}
