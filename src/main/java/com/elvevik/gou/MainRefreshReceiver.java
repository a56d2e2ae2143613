/*
 * Handles the main-refresh broadcast for MainActivity. When the home menu entry is selected, it
 * shows a fresh MainPagerFragment. It then pops one entry from the slide fragment's child back
 * stack if more than one is stacked.
 */
package com.elvevik.gou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.elvevik.gou.fragment.MainPagerFragment;

class MainRefreshReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainRefreshReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions and a null menu fragment are ignored. Any exception from the fragment
        // changes is swallowed, so the refresh is simply skipped.
        if ("com.action.refresh.main".equals(action)) {
            if (activity.menuFragment != null && activity.menuFragment.isHomeSelected()) {

                try {
                    MainPagerFragment mainFragment = new MainPagerFragment();
                    activity.showMainFragment(mainFragment);
                    FragmentManager fm = activity.slideFragment.getChildFragmentManager();
                    if (fm.getBackStackEntryCount() > 1) {
                        fm.popBackStack();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
