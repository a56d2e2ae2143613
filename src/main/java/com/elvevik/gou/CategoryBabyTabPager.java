/*
 * Shows the products of one category in four sort tabs. Each tab is a CategoryBabyFragment given
 * its own SearchParams with the intent's keyword and category id. The price tab sorts ascending;
 * the other three sort descending. A shared FilterParams is set by the first initFilter call and
 * edited in FilterDialog; applying it refreshes every tab fragment. Tapping the title closes this
 * screen and opens search with the same keyword.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.dialog.FilterDialog;
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.fragment.CategoryBabyFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.helper.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类宝贝列表窗口，显示分类宝贝列表，可以排序和筛选
 *
 */
public class CategoryBabyTabPager extends PagerTabActivity implements View.OnClickListener, FilterDialog.FilterCallback {

    /**
     * Null until the first initFilter call; the filter button does nothing while it is null.
     */
    private FilterParams filterOption ;

    public static class SearchParams implements Serializable {
        public String keyword;
        public String sortKey;
        /**
         * Default order; buildTabs switches only the price tab to ascending.
         */
        public String sortOrder = "desc";
        public String categoryId;
        public String title;

    }

    /**
     * Sets the title to 70% of the screen width, centres it and shows the keyword. Example: a
     * 1080-px-wide screen gives a 756-px title.
     */
    private void updateTabIcons(String keyword) {
        TextView title = (TextView) findViewById(R.id.title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutParams.width = (int) (0.7 * AppUtils.getScreenWidth(this));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(layoutParams);
        title.setText(keyword);
    }

    private List<TabInfo> buildTabs() {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        final String[] titles = new String[]
                {"综合", "价格", "信用", "销量"};
        // Matches titles by index: default, price, shopgrade, soldout.
        final String[] keys = new String[]{"default", "price", "shopgrade", "soldout"};
        for (int index = 0; index < titles.length; index++) {
            SearchParams param = new SearchParams();
            param.keyword = getIntent().getStringExtra("keyword");
            param.categoryId = getIntent().getStringExtra("categoryId");
            param.sortKey = keys[index];
            // Index 1 is the price tab.
            if(index == 1){
                param.sortOrder = "asc";
            }

            Bundle args = new Bundle();
            args.putSerializable("param", param);

            TabInfo ti = new TabInfo();
            ti.fragmentClass = CategoryBabyFragment.class;
            ti.args = args;
            ti.title = titles[index];

            tabs.add(ti);
        }
        return tabs;
    }

    @Override
    protected View createTabIndicator(TabInfo tab, int index) {
        View convertView = inflater2.inflate(R.layout.mlg_search_tab_item, null);
        TextView titleView = ((TextView) convertView.findViewById(R.id.title));
        titleView.setText(tab.title);
        ImageView orderIcon = (ImageView) convertView.findViewById(R.id.orderflag);
        // Only the price tab shows the order icon.
        if (index == 1) {
            orderIcon.setVisibility(View.VISIBLE);
        }

        SearchParams param = (SearchParams) tab.args.getSerializable("param");
        // The icon is enabled for desc and disabled for asc, so the price tab's icon starts
        // disabled.
        orderIcon.setEnabled(param.sortOrder.equals("desc"));

        View clickView = convertView.findViewById(R.id.clickimg);
        convertView.setTag(buildTabTag(tab, index));
        clickView.setOnClickListener(new PagerTabClickListener(this, index, orderIcon));

        return convertView;
    }

    private void showSortDialog() {
        if(filterOption != null) {
            FilterDialog dialog = new FilterDialog(this,filterOption);
            dialog.setOnFilterListener(this);
            dialog.show();
        }
    }

    public void initFilter(FilterParams param) {
        // Only the first call stores its value; later calls are ignored, so only onApply changes
        // it afterwards.
        if(filterOption == null) {
            filterOption = param;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlg_category_result;
    }

    @Override
    protected List<TabInfo> createTabs() {
        return buildTabs();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter) {
            showSortDialog();
        } else if(v.getId() == R.id.title) {
            // This screen closes first, so search opens in its place.
            finish();
            Intent intent = new Intent(this, SearchTabActivity.class);
            intent.putExtra("keyword", getIntent().getStringExtra("keyword"));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.menubut).setOnClickListener(backClickListener);
        findViewById(R.id.filter).setOnClickListener(this);

        String keyword = getIntent().getStringExtra("keyword");
        // An empty keyword leaves the title with its layout defaults.
        if (!TextUtils.isEmpty(keyword)) {
            updateTabIcons(keyword);

        }
        ((TextView) findViewById(R.id.title)).setOnClickListener(this);
    }

    @Override
    public void onApply(FilterParams params) {
        // A null result leaves the current filter and tabs untouched.
        if(params != null) {
            filterOption = params;
            refreshTabs();
        }
    }

    /**
     * @return 当前的筛选条件
     */
    public FilterParams getFilterOption() {
        return filterOption;
    }

    /**
     * 获取所有页面并刷新
     */
    public void refreshTabs() {
        // Every tab is built as a CategoryBabyFragment, so the cast holds for each non-null
        // fragment; null entries are skipped.
        List<Fragment> fs = getFragments();
        for(int i=0; i<fs.size(); i++) {
            Fragment f = fs.get(i);
            if(f != null) {
                ((CategoryBabyFragment) f).refresh();
            }
        }
    }
}
