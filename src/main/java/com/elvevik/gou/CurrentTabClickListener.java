/*
 * Click handler that reloads the fragment in the currently selected tab of PagerTabActivity,
 * finding the fragment by the tab host's current index.
 */
package com.elvevik.gou;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.fragment.WebviewActions;

class CurrentTabClickListener implements View.OnClickListener {

    final PagerTabActivity activity;

    CurrentTabClickListener(PagerTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = activity.getFragment(activity.tabHost.getCurrentTab());
        // A null fragment, or one that is not a BaseFragment, is skipped. A click before that
        // tab's fragment exists therefore does nothing.
        if ((fragment != null) && (fragment instanceof BaseFragment)) {
            ((WebviewActions) fragment).onReload();
            PagerTabActivity.log2.debug("on click current tab");
        }
    }
}
