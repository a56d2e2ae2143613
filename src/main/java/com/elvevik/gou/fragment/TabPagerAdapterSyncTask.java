/*
 * Moves the pager to the tab host's current tab without a scroll animation; posted by
 * TabPagerAdapter.onTabChanged.
 */
package com.elvevik.gou.fragment;

class TabPagerAdapterSyncTask implements Runnable {
	final TabPagerAdapter adapter;

	TabPagerAdapterSyncTask(TabPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		int currentIndex = adapter.tabHost.getCurrentTab();
		adapter.viewPager.setCurrentItem(currentIndex, false);
	}
}
