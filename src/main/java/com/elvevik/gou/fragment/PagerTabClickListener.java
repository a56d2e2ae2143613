/*
 * Click handler that reloads the page in the pager's current tab. It looks the fragment up by the
 * tab host's current index and calls onReload when that fragment is a BaseFragment.
 */
package com.elvevik.gou.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

class PagerTabClickListener implements View.OnClickListener {
    final PagerTabFragment pagerFragment;

    PagerTabClickListener(PagerTabFragment pagertabfragment) {
        pagerFragment = pagertabfragment;
    }

    @Override
    public void onClick(View view) {
        Fragment frag = pagerFragment.getFragmentAt(pagerFragment.tabHost.getCurrentTab());
        // A null fragment, or one that is not a BaseFragment, leaves the click without effect.
        if (frag != null && (frag instanceof BaseFragment)) {
            ((WebviewActions)frag).onReload();
            PagerTabFragment.logger.debug("on click current tab");
        }
    }
}
