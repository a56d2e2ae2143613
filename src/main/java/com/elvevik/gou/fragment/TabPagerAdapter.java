/*
 * Keeps a TabHost and a ViewPager on the same page. The constructor wires this adapter as the
 * pager's adapter and as listener of both widgets; addTabs then registers each TabInfo with the
 * host using empty tab content, since the pager shows the real fragments that getItem builds from
 * the stored class and arguments. A page change moves the host's current tab and tells the newly
 * visible and the previously selected fragments, which must implement WebviewActions. A tab tap
 * posts a task that moves the pager to the host's current tab.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends BasePagerAdapter
	implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	protected static final Logger LOG = LoggerFactory.getLogger("elvevik");
	private Context context;
	TabHost tabHost;
	ViewPager viewPager;
	private TabSpecFactory tabSpecFactory;
	private int scrollState = 0;
	private List<TabInfo> tabs = new ArrayList<TabInfo>();
	/**
	 * Page selected before the current one, used to tell that fragment it became hidden; starts at
	 * 0.
	 */
	private int lastSelectedPage = 0;

	public TabPagerAdapter(Context c, FragmentManager fm, TabHost tabHost, ViewPager viewPager) {
		super(fm);
		this.context = c;
		this.tabHost = tabHost;
		this.viewPager = viewPager;
		this.viewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Collects the fragments that currently exist for the tabs, skipping positions with none, so
	 * the list can be shorter than getCount.
	 */
	public List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < tabs.size(); i++) {
			Fragment f = getFragment(i);
			if (f != null) {
				fragments.add(f);
			}
		}
		return fragments;
	}

	// Hook for subclasses, called after a page has been selected.
	protected void onSelectionChanged(int selection) {

	}

	public void setTabSpecFactory(TabSpecFactory factory) {
		this.tabSpecFactory = factory;
	}

	/**
	 * Appends the tabs after any existing ones, storing each built spec back on its TabInfo, and
	 * calls notifyDataSetChanged once at the end so the pager sees the new count.
	 */
	public void addTabs(List<TabInfo> tabInfos) {
		for (int i = 0; i < tabInfos.size(); i++) {
			TabHost.TabSpec tabSpec = createTabSpec(tabInfos.get(i), i);
			tabSpec.setContent(new DummyTabContentFactory(context));
			tabInfos.get(i).tabSpec = tabSpec;
			tabs.add(tabInfos.get(i));
			tabHost.addTab(tabSpec);
		}
		notifyDataSetChanged();
	}

	/**
	 * Uses the factory when one is set; otherwise tags the tab with the fragment class's simple
	 * name and index, so a class named ListFragment at index 2 gives ListFragment_2.
	 */
	private TabHost.TabSpec createTabSpec(TabInfo tabInfo, int index) {
		TabHost.TabSpec spec;
		if (this.tabSpecFactory != null) {
			spec = this.tabSpecFactory.createTabSpec(tabInfo, index);
		} else {
			spec =
					tabHost.newTabSpec(tabInfo.fragmentClass.getSimpleName() + "_" + index);
		}
		return spec;
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo tabInfo = tabs.get(position);
		// Builds a new fragment from the tab's class name and arguments each time the pager asks
		// for this position.
		return Fragment.instantiate(context, tabInfo.fragmentClass.getName(), tabInfo.args);
	}

	public Fragment getFragment(int position) {
		return findFragment(viewPager, position);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.scrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Blocks focus in the tab widget while switching tabs, then restores the previous setting,
		// so the tab change does not pull focus into the widget.
		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
		List<Fragment> fragments = getFragments();
		// Moving from page 1 to 3 calls onBecomeVisible on 3 and onBecomeHidden on 1; reselecting
		// the same page calls only onBecomeVisible. Any fragment not implementing WebviewActions
		// makes the cast throw.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (i == position) {
				((WebviewActions) f).onBecomeVisible();
			} else if (lastSelectedPage == i) {
				((WebviewActions) f).onBecomeHidden();
			}
		}
		// Recorded after the loop so the next change knows which page to hide.
		lastSelectedPage = position;
		onSelectionChanged(position);
	}


	@Override
	public void onTabChanged(String tag) {
		// The pager is moved on a later main-loop pass through TabPagerAdapterSyncTask, which
		// reads the host's current tab at that time instead of using the tag.
		Handler handler = new Handler();
		handler.post(new TabPagerAdapterSyncTask(this));
	}


	/**
	 * Supplies an empty zero-size view for each tab, since TabHost needs content while the
	 * ViewPager shows the actual pages.
	 */
	private static class DummyTabContentFactory implements TabHost.TabContentFactory {
		private final Context context;

		public DummyTabContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * Lets callers build their own tab specs; called once per tab from addTabs with the tab's
	 * index in that call.
	 */
	public static interface TabSpecFactory {
		TabHost.TabSpec createTabSpec(TabInfo tabInfo, int index);
	}

	/**
	 * Describes one tab: the fragment class and arguments used by getItem, a title, and the spec
	 * filled in by addTabs.
	 */
	public static final class TabInfo {
		public TabHost.TabSpec tabSpec;
		public Class<?> fragmentClass;
		public Bundle args;
		public String title;

		public TabInfo() {
		}

		public TabInfo(Class<?> c, Bundle b, String title) {
			this.fragmentClass = c;
			this.args = b;
			this.title = title;
		}
	}
}
