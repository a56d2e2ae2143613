/*
 * Deferred task that switches PagerTabActivity's ViewPager to the stored page index when run.
 */
package com.elvevik.gou;

class TabSelectTask implements Runnable {

    final PagerTabActivity activity;

    final int index;

    TabSelectTask(PagerTabActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        activity.viewPager.setCurrentItem(index);
    }
}
