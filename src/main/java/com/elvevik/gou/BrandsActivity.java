/*
 * Shows a pager of brand tabs for the channel id given in the intent. The pager starts with no
 * tabs. loadBrands fetches every brand type and group in one request. On success, buildTabs makes
 * one tab per type and hands the list to setupTabs before the loading view is hidden. On failure,
 * the loading view shows an error whose retry calls loadBrands again.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.elvevik.gou.fragment.BrandArrivalFragment;
import com.elvevik.gou.fragment.BrandListFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.request.BrandListRequest;
import com.elvevik.gou.request.BrandListRequest.BrandGroupList;
import com.elvevik.gou.request.BrandListRequest.BrandType;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandsActivity extends PagerTabActivity implements LoadingInfoView.RefreshListener {

    private LoadingInfoView loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.mlg_brands_pager;
    }

    @Override
    protected List<TabInfo> createTabs() {
        // Empty at first; the real tabs are set only after the brand list arrives.
        return new ArrayList<TabInfo>();
    }

    @Override
    public boolean useTabs() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        findViewById(R.id.back).setOnClickListener(backClickListener);
       
        loadingView.setRefreshListener(this);
        loadBrands();
    }
   
    /**
     * Type 1 gets the arrival fragment; any other type value gets the plain brand list fragment.
     */
    private Class getTabClass(BrandType brandType) {
        Class fragmentClass = BrandListFragment.class;
        if (brandType.type == 1) {
            fragmentClass = BrandArrivalFragment.class;
        }
        return fragmentClass;
    }

    @SuppressWarnings("unchecked")
    private List<TabInfo> buildTabs(BrandGroupList response) {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        List<BrandType> brandTypes = response.types;
        // When the response carries no type list, no tabs are built and the pager stays empty.
        if (response != null && brandTypes != null) {
            for (int i = 0; i < brandTypes.size(); i++) {
                BrandType type = brandTypes.get(i);
                Bundle args = new Bundle();
                args.putSerializable("brandType", type);
                args.putString("channel_id", getIntent().getStringExtra("channel_id"));
                // Tabs after the first get only their type and the channel id in their arguments.
                if (i == 0) { //使所有品牌组数据加载一次就行了
                    args.putSerializable("data", (ArrayList) response.groups);
                }

                TabInfo ti = new TabInfo();
                ti.fragmentClass = getTabClass(type);
                ti.title = type.name;
                ti.args = args;
                tabs.add(ti);
            }
        }
        return tabs;
    }

    private void loadBrands() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("brand_area_id", getIntent().getStringExtra("channel_id"));
        params.put("page", "1");
        // A limit of the largest int asks for every brand on page one, so no paging follows.
        params.put("limit", String.valueOf(Integer.MAX_VALUE));

        // Id 100 is the only request this activity sends, so the success callback does not check
        // the id.
        Message msg = handler.obtainMessage(100);
        new BrandListRequest(this, params, msg).execute();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // The loading view stays visible until onRequestSucceeded has built the tabs.
        loadingView.showLoading();
    }

    @Override
    protected void onRequestFailed(int messageid, RequestException er) {
        super.onRequestFailed(messageid, er);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
    }

    @Override
    protected void onRequestSucceeded(int messageid, Object response) {
        super.onRequestSucceeded(messageid, response);
        setupTabs(buildTabs((BrandGroupList) response));
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadBrands();
    }

}
