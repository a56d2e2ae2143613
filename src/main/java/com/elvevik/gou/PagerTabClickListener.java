/*
 * Click handler for a pager tab. It reloads the fragment of the currently selected tab when that
 * fragment is a BaseFragment, and for the tab at position 1 it also toggles its image view's
 * enabled state.
 */
package com.elvevik.gou;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.elvevik.gou.fragment.BaseFragment;

class PagerTabClickListener implements View.OnClickListener {

    final CategoryBabyTabPager pager;
    final int position;
    final ImageView view;

    PagerTabClickListener(CategoryBabyTabPager pager, int position, ImageView view) {
        super();
        this.pager = pager;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The fragment is looked up by the tab host's current tab rather than by this listener's
        // position, so whatever tab is showing gets reloaded.
        Fragment fragment = pager.getFragment(pager.tabHost.getCurrentTab());
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onReload();
            PagerTabActivity.log2.debug("on click current tab");
        }
        if (position == 1) {
            view.setEnabled(!view.isEnabled());
        }
    }
}
