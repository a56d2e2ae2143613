/*
 * Runnable that, when run, makes the main fragment itself the click listener of its scroll tip
 * view.
 */
package com.elvevik.gou.fragment;

class MainFragmentClickTask implements Runnable {
    final MainFragment fragment;

    MainFragmentClickTask(MainFragment mainfragment) {
        fragment = mainfragment;
    }

    @Override
    public void run() {
        fragment.scrollTipView.setOnClickListener(fragment);
    }
}
