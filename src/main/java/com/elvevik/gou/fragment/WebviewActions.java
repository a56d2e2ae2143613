/*
 * Visibility and reload callbacks that TabPagerAdapter requires of each page fragment.
 */
package com.elvevik.gou.fragment;

public interface WebviewActions {
	void onBecomeVisible();

	void onBecomeHidden();

	void onReload();
}
