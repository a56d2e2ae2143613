/*
 * Provides a base activity that pairs a TabHost strip with a ViewPager through TabPagerAdapter.
 * Subclasses supply the tab list in createTabs and can change the layout, whether tabs are built,
 * and whether the strip shows. onCreate wires the views and the adapter, then, when useTabs
 * allows, builds the tabs and restores the tab tag saved in onSaveInstanceState. Tab tags come
 * from buildTabTag for both the TabSpec and its indicator view, which lets updateTabIcons match
 * them. Key and focus events go to the current page's fragment first.
 */
package com.elvevik.gou;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.fragment.TabPagerAdapter;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.fragment.WebviewActions;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.List;

public abstract class PagerTabActivity extends BaseActivity implements TabPagerAdapter.TabSpecFactory {

    protected static final Logger log2 = LoggerFactory.getLogger("elvevik");

    protected TabHost tabHost;
    protected ViewPager viewPager;
    protected TabWidget tabWidget;
    protected LayoutInflater inflater2 = null;
    protected TabPagerAdapter tabAdapter;


    /**
     * Shows the clickimg overlay only on the indicator whose view tag equals the selected tab id.
     * This works because createTabSpec and createTabIndicator both use buildTabTag for the same
     * tab.
     */
    private void updateTabIcons(String selectedTabTag) {
        for (int j = 0; j < tabWidget.getChildCount(); j++) {
            View v = tabWidget.getChildAt(j);
            View clickImage = v.findViewById(R.id.clickimg);
            String tabTag = (String)v.getTag();
            if (clickImage != null) {
                clickImage.setVisibility(selectedTabTag.equals(tabTag) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * When showTabs is false, a zero-size plain View stands in as the indicator. Otherwise the
     * inflated tab item gets the title, the shared tag and a CurrentTabClickListener on its click
     * image.
     */
    protected View createTabIndicator(TabInfo tabInfo, int index) {
        if (!showTabs()) {
            return createEmptyView();
        } else {
            View view = inflater2.inflate(R.layout.mlg_tab_item, null);
            ((TextView) view.findViewById(R.id.title)).setText(tabInfo.title);
            View clickImage = view.findViewById(R.id.clickimg);
            view.setTag(buildTabTag(tabInfo, index));
            clickImage.setOnClickListener(new CurrentTabClickListener(this));
            return view;
        }
    }

   /**
    * Called by initTabs. The returned list sets the order of the pages and of the tabs.
    */
   protected abstract List<TabInfo> createTabs();

    private class ActivityTabPagerAdapter extends TabPagerAdapter {

        public ActivityTabPagerAdapter(Context context, FragmentManager fm, TabHost tabHost,
                ViewPager pager) {
            super(context, fm, tabHost, pager);
        }

        /**
         * Forwards the adapter's page change to the onPageSelected2 hook.
         */
        @Override
        protected void onSelectionChanged(int pos) {
            onPageSelected2(pos);
        }

        @Override
        public void onTabChanged(String tabId) {
            super.onTabChanged(tabId);
            updateTabIcons(tabId);
        }
    }


    /**
     * requestWindowFeature has to run before setContentView, because Android rejects feature
     * requests once content is set. inflater2 and setTabSpecFactory must both be ready before
     * initTabs, since building tabs calls createTabSpec, which inflates indicators.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        inflater2 = LayoutInflater.from(this);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
        viewPager = (ViewPager)findViewById(R.id.pager);
        tabWidget = (TabWidget)findViewById(android.R.id.tabs);
        tabWidget.setVisibility(showTabs() ? View.VISIBLE : View.GONE);
        tabAdapter = new ActivityTabPagerAdapter(this, getSupportFragmentManager(),
                tabHost, viewPager);
        tabAdapter.setTabSpecFactory(this);
        // When useTabs is false, no tabs are built here and a subclass can call setupTabs later.
        if (useTabs()) {
            initTabs();
            // Reselects the tab by the tag stored under "tabIndex" in onSaveInstanceState.
            if (savedInstanceState != null) {
            	tabHost.setCurrentTabByTag(savedInstanceState.getString("tabIndex"));
            }
        }
    }

    /**
     * Lets the current BaseFragment consume the key first. Only unconsumed keys reach the default
     * activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment f = getCurrentFragment();
        if(f != null && f instanceof BaseFragment) {
            BaseFragment fragment = (BaseFragment) f;
            if(fragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tabIndex", tabHost.getCurrentTabTag());
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
        	Fragment f = getCurrentFragment();
	        if(f != null && f instanceof BaseFragment) {
	            ((WebviewActions) f).onBecomeVisible();
	        }
        }
    }

    /**
     * 取得当前页对应的fragment
     */
    public Fragment getCurrentFragment() {
		return getFragment(getCurrentTab());
	}

    /**
     * 取得当前页
     */
    public int getCurrentTab() {
    	return viewPager.getCurrentItem();
    }

    /**
     * 取得当前已加载的fragments
     * @return List of fragments
     */
	public List<Fragment> getFragments() {
		return tabAdapter.getFragments();
	}

    /**
     * Returns true only when the pager shows its first page.
     */
    @Override
    public boolean canBack(MotionEvent ev) {
	    return getCurrentTab() == 0;
    }


    /**
     * Example: PromotionFragment at index 1 gives "tab_PromotionFragment_1".
     */
    protected String buildTabTag(TabInfo tabInfo, int index) {
        return "tab_" + tabInfo.fragmentClass.getSimpleName() + "_" + index;
    }

    protected void initTabs() {
        List<TabInfo> tabList = createTabs();
        setupTabs(tabList);
    }

    /**
     * A subclass can call this after an async load as well as from initTabs. It adds the tabs and
     * then adjusts the strip and the pager offset to the tab count.
     */
    protected void setupTabs(List<TabInfo> tabList) {
        if (tabList != null && tabList.size() > 0) {
            tabAdapter.addTabs(tabList);
        }
        // With fewer than two tabs the strip is hidden.
        if (tabList.size() < 2) {
            findViewById(android.R.id.tabs).setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager drops below the strip by the tab height only when the strip is shown: two or
        // more tabs and showTabs true. Otherwise the margin is 0.
        layoutParams.topMargin = (tabList.size() >= 2 && showTabs()) ? getResources().getDimensionPixelSize(R.dimen.mlg_tab_height) : 0;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Hands the index to a TabSelectTask run through AppUtils.runOnMainThread rather than
     * switching tabs directly.
     */
    public void selectTab(final int index) {
        AppUtils.runOnMainThread(new TabSelectTask(this, index));
    }

    /**
     * An empty hook that subclasses can override. It is called through
     * ActivityTabPagerAdapter.onSelectionChanged.
     */
    protected void onPageSelected2(int position) {

    }

    /**
     * Subclasses return false to hide the strip and get empty indicators.
     */
    protected boolean showTabs() {
        return true;
    }

    public boolean useTabs() {
        return true;
    }


    public int getLayoutId() {
        return R.layout.mlg_fragment_tabs_pager;
    }

    public Fragment getFragment(int index) {
        return tabAdapter.getFragment(index);
    }

    public View createEmptyView() {
        View view = new View(this);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }

    @Override
    public TabHost.TabSpec createTabSpec(TabInfo tabInfo, int tabIndex) {
        TabHost.TabSpec ts = tabHost.newTabSpec(buildTabTag(tabInfo, tabIndex));
        ts.setIndicator(createTabIndicator(tabInfo, tabIndex));
        return ts;
    }
}
