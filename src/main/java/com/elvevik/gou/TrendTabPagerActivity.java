/*
 * Shows a tabbed list of items for one category, named by the category_dominname intent extra,
 * with one TrendFragment tab per subcategory. If the content provider already has a row for that
 * category, tabs are built at once from the intent's category_subitems or from stored subcategory
 * rows. Otherwise a RecommendItemsRequest is sent, and onRequestSucceeded builds the tabs from the
 * returned categories. A LoadingInfoView covers the data area while loading or after a failure,
 * and its refresh action repeats the request. A tabIndex extra that matches a category id selects
 * that tab.
 */
package com.elvevik.gou;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.fragment.TrendFragment;
import com.elvevik.gou.provider.FenvolinContract.ConverColumns;
import com.elvevik.gou.provider.FenvolinContract.ConversubColumns;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.request.RecommendItemsRequest;
import com.elvevik.gou.request.RecommendItemsRequest.RecommendCategory;
import com.elvevik.gou.request.RecommendItemsRequest.RecommendItemsResult;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 潮流分类Tab页Activity
 * 
 */
public class TrendTabPagerActivity extends PagerTabActivity implements
        View.OnClickListener, LoadingInfoView.RefreshListener {
    /**
     * Holds the tab pages; it is hidden while loadingInfoView shows progress or an error.
     */
    private ViewGroup dataParentView;

    private LoadingInfoView loadingInfoView;

    private void initTitle() {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "潮流新品";
        }

        // The preference category always uses its own title, even when a title extra is given.
        String comfrome = getIntent().getStringExtra("category_dominname");
        if ("preference".equals(comfrome)) {
            title = "特卖汇";
        }

        ((TextView) findViewById(R.id.trenddata_title)).setText(title);
    }

    /**
     * onCreate calls this only when the category has no stored row.
     */
    private void reloadData() {
        requestTrendData();
    }

    /**
     * 构建分类列表
     */
    private List<RecommendCategory> buildCategoryItems() {
        List<RecommendCategory> categories = new ArrayList<RecommendCategory>();
        String commonifrome = getIntent()
                .getStringExtra("category_dominname");
        ArrayList<ConverRequest.ConverSubItem> subItems = getIntent()
                .getParcelableArrayListExtra("category_subitems");
        // Subitems passed in the intent take priority over stored rows. Each subitem's value
        // becomes combineAppId and its name becomes originalAppName.
        if (subItems != null && subItems.size() > 0) {
            for (int i = 0; i < subItems.size(); i++) {
                RecommendCategory category = new RecommendCategory();
                category.combineAppId = subItems.get(i).value;
                category.originalAppName = subItems.get(i).name;
                categories.add(category);
            }
        } else {
            // Otherwise stored subcategory rows whose parent_id equals the category extra are
            // read, id then name. A null cursor yields an empty list. String.valueOf turns a
            // missing extra into the text "null".
            Cursor cursor = getContentResolver().query(
                    ConversubColumns.CONTENT_URI,
                    new String[] { "id", "name" },
                    "parent_id=?",
                    new String[] { String.valueOf(commonifrome) }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RecommendCategory category = new RecommendCategory();
                    category.combineAppId = cursor.getString(0);
                    category.originalAppName = cursor.getString(1);
                    categories.add(category);
                }
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * True only when the category table has a row whose id equals the category extra; a null
     * cursor counts as no row. The result decides both useTabs and whether onCreate skips the
     * network request.
     */
    private boolean hasCachedCategories() {
        String commonifrome = getIntent()
                .getStringExtra("category_dominname");
        Cursor cursor = getContentResolver().query(
                ConverColumns.CONTENT_URI,
                new String[] { "_id" },
                "id=?", new String[] { String.valueOf(commonifrome) }, null);
        boolean ret = false;
        if (cursor != null) {
            ret = cursor.getCount() > 0;
            cursor.close();
        }
        return ret;
    }

    /**
     * Switches to the loading state, then asks for up to 24 items in the given category; the
     * request is handed a handler message with code 100.
     */
    private void requestTrendData() {
        showLoadingState();
        String commonifrome = getIntent()
                .getStringExtra("category_dominname");
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "24");
        params.put("imgtype", "1");
        params.put("minTimeStamp", "0");
        // Long.MAX_VALUE written in decimal, which together with a minimum of 0 covers the whole
        // timestamp range.
        params.put("maxTimeStamp", ""+Long.MAX_VALUE);
        params.put("domainName", commonifrome);
        Message msg = handler.obtainMessage(100);
        new RecommendItemsRequest(this, params, msg).execute();
    }

    private void showLoadingState() {
        loadingInfoView.setVisibility(View.VISIBLE);
        dataParentView.setVisibility(View.GONE);
        loadingInfoView.showLoading();
    }

    private void showErrorState() {
        dataParentView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(true);
        log2.error("load trend data error");
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException ex) {
        super.onRequestFailed(requestCode, ex);
        // A failed request leaves the data area hidden and shows the error view, whose refresh
        // action calls onRefresh.
        showErrorState();
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        super.onRequestSucceeded(requestCode, result);
        // A null result still reveals the data area, just without new tabs.
        if (result != null) {
            RecommendItemsResult data = (RecommendItemsResult) result;
            List<TabInfo> tabInfos = buildTabs(data.categories);
            setupTabs(tabInfos);
            // Selects the first category whose id equals tabIndex; if none matches, the default
            // tab stays selected.
            String tabIndex = getIntent().getStringExtra("tabIndex");
            if (!TextUtils.isEmpty(tabIndex)) {
                List<RecommendCategory> items = data.categories;
                for (int i = 0; i < items.size(); i++) {
                    String itemId = items.get(i).combineAppId;
                    if (tabIndex.equals(itemId)) {
                        selectTab(i);
                        break;
                    }
                }
            }
        }
        dataParentView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
    }

    /**
     * Makes one TrendFragment tab per category, titled with its originalAppName and carrying the
     * category as the serializable "param" argument.
     */
    protected List<TabInfo> buildTabs(List<RecommendCategory> items) {
        List<TabInfo> tabInfos = new ArrayList<TabInfo>();
        for (int i = 0; i < items.size(); i++) {
            RecommendCategory item = items.get(i);
            Bundle args = new Bundle();
            args.putSerializable("param", item);
            TabInfo tabInfo = new TabInfo();
            tabInfo.fragmentClass = TrendFragment.class;
            tabInfo.title = item.originalAppName;
            tabInfo.args = args;
            tabInfos.add(tabInfo);
        }
        //如果没有子分类，只有一个父分类
        if(items.size() == 0){
              RecommendCategory item = new RecommendCategory();
              String commonifrome = getIntent()
                      .getStringExtra("category_dominname");
              item.combineAppId=commonifrome;
              Bundle args = new Bundle();
              args.putSerializable("param", item);
              TabInfo tabInfo = new TabInfo();
              tabInfo.fragmentClass = TrendFragment.class;
              tabInfo.title = item.originalAppName;
              tabInfo.args = args;
              tabInfos.add(tabInfo);
        }
        return tabInfos;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlg_trenddata_pager;
    }

    @Override
    protected List<TabInfo> createTabs() {
        // Builds the tabs from local data, either intent subitems or stored rows, not from a
        // request result.
        return buildTabs(buildCategoryItems());
    }

    @Override
    public boolean useTabs() {
        // Reports tabs only when the category is stored; otherwise tabs are set up later in
        // onRequestSucceeded.
        return hasCachedCategories();
    }

    @Override
    public void onClick(View v) {
        // Tapping the title resets the visible page; the cast requires the page to be a
        // BaseFragment.
        final Fragment f = getCurrentFragment();
        if (f != null) {
            ((BaseFragment) f).onReset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataParentView = (ViewGroup) findViewById(R.id.dataparent);

        loadingInfoView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        loadingInfoView.setRefreshListener(this);
        initTitle();
        // With a stored category the tabs come from local data, so only the tabIndex selection is
        // applied here, and the category list is rebuilt to find the index. Otherwise the
        // categories are fetched.
        if (hasCachedCategories()) {
            String tabIndex = getIntent().getStringExtra("tabIndex");
            if (!TextUtils.isEmpty(tabIndex)) {
                List<RecommendCategory> items = buildCategoryItems();
                for (int i = 0; i < items.size(); i++) {
                    String itemId = items.get(i).combineAppId;
                    if (tabIndex.equals(itemId)) {
                        selectTab(i);
                        break;
                    }
                }
            }
        } else {
            reloadData();
        }
        findViewById(R.id.trenddata_title).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        requestTrendData();
    }
}
