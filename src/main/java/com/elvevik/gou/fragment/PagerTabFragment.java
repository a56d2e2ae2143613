package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.fragment.TabPagerAdapter.TabSpecFactory;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.view.CustomerViewPager;

import java.util.List;

public abstract class PagerTabFragment extends BaseFragment implements TabSpecFactory {
    protected static final Logger logger = LoggerFactory.getLogger("elvevik");
    protected CustomerViewPager viewPager;
    protected TabPagerAdapter adapter;
    protected TabHost tabHost;
    protected TabWidget tabWidget;
    protected LayoutInflater inflater;

    private void updateTabs() {
        List<TabInfo> tabInfos = getTabs();
        if (tabInfos != null&&tabInfos.size()>0)
            adapter.addTabs(tabInfos);
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)viewPager.getLayoutParams();
        params.topMargin=tabInfos.size()<2?0:getResources().getDimensionPixelSize(R.dimen.mlg_tab_height);
        viewPager.setLayoutParams(params);
        if(tabInfos.size()<2)
            tabWidget.setVisibility(View.GONE);
    }



    private void updateTabIndicators(String clickedTag){
        for(int i=0;i<tabWidget.getChildCount();i++){
            View indicatorView=tabWidget.getChildAt(i);
            View clickImageView=indicatorView.findViewById(R.id.clickimg);
            String tagStr=(String) indicatorView.getTag();
            if(clickImageView!=null)
                clickImageView.setVisibility(clickedTag.equals(tagStr)? View.VISIBLE:View.GONE);
        }
    }

    public int getLayoutResId() {
        return R.layout.mlg_fragment_tabs_pager;
    }

    protected abstract List<TabInfo> getTabs();

    public Fragment getCurrentFragment(){
    	return getFragmentAt(getCurrentIndex());
    }

    public List<Fragment> getFragments(){
        return adapter.getFragments();

    }

    public int getCurrentIndex() {
        return  viewPager.getCurrentItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        return inflater.inflate(getLayoutResId(),container, false);
    }



    protected String getTabTag(TabInfo tabInfo,int index) {
        String tabTag = "tab_"+tabInfo.fragmentClass.getSimpleName()+"_"+index;
        return tabTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabHost= (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        viewPager= (CustomerViewPager) view.findViewById(R.id.pager);
        tabWidget= (TabWidget) view.findViewById(android.R.id.tabs);
        adapter=new PagerTabSwitcher(getActivity(), getChildFragmentManager(),tabHost,viewPager);
        adapter.setTabSpecFactory(this);
        updateTabs();
        logger.debug("PagerTabFragment onViewCreated");
    }


    @Override
    public TabHost.TabSpec createTabSpec(TabInfo tabInfo, int index) {
        TabHost.TabSpec spec=tabHost.newTabSpec(getTabTag(tabInfo,index));
        spec.setIndicator(createTabView(tabInfo,index));
        return spec;
    }

    protected void onTabPageChanged(int index) {
        if(getActivity() instanceof MainActivity)
        ((MainActivity)getActivity()).getSlidingMenu().setTouchMode(index>0?2:1);
    }

    public Fragment getFragmentAt(int position) {
        Fragment fragment=adapter.getFragment(position);
        return fragment;
    }

    protected View createTabView(TabInfo tabInfo, int index){
        View tabView=inflater.inflate(R.layout.mlg_tab_item,null);
        TextView titleView= (TextView) tabView.findViewById(R.id.title);
        titleView.setText(tabInfo.title);
        View clickImageView=tabView.findViewById(R.id.clickimg);
        tabView.setTag(getTabTag(tabInfo,index));
        clickImageView.setOnClickListener(new PagerTabClickListener(this));
        return tabView;
    }

    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
    }


    private class PagerTabSwitcher extends TabPagerAdapter {

        public PagerTabSwitcher(Context context, FragmentManager fm, TabHost tabHost, ViewPager pager) {
            super(context, fm, tabHost, pager);
        }

        @Override
        protected void onSelectionChanged(int position) {
            PagerTabFragment.this.onTabPageChanged(position);
        }

        @Override
        public void onTabChanged(String tabId) {
            super.onTabChanged(tabId);
            updateTabIndicators(tabId);
        }
    }
}
