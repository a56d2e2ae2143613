/*
 * Deferred task that removes all child views from the splash activity's view with id parent, if
 * that view is found. SplashNavigateTask posts it three seconds after navigating.
 */
package com.elvevik.gou;

import android.view.ViewGroup;

class SplashClearTask implements Runnable {

    final SplashNavigateTask parent;

    SplashClearTask(SplashNavigateTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ViewGroup parentView = (ViewGroup) this.parent.activity.findViewById(R.id.parent);
        if (parentView != null) {
            parentView.removeAllViews();
        }
    }
}
