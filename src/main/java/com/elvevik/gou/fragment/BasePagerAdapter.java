package com.elvevik.gou.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * A FragmentPagerAdapter that can hand back the page fragment it has already created for a
 * position.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager fragmentManager;

	public BasePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>". Returns null
	 * while the pager has not created that page yet.
	 */
	public Fragment findFragment(ViewPager pager, int position) {
		return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":"
				+ getItemId(position));
	}
}
