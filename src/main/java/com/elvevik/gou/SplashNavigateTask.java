/*
 * Leaves the splash screen by opening NewerTipActivity when should_show_newertip is true,
 * otherwise MainActivity, with a fade transition either way.
 */
package com.elvevik.gou;

import android.content.Intent;

import com.elvevik.gou.helper.PreferenceStore;

class SplashNavigateTask implements Runnable {

    final SplashActivity activity;

    SplashNavigateTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        boolean isNewer = PreferenceStore.getBoolean("should_show_newertip", false);
        if (isNewer) {
            intent = new Intent(this.activity, NewerTipActivity.class);
            this.activity.startActivity(intent);
        } else {
            intent = new Intent();
            intent.setClass(this.activity, MainActivity.class);
            activity.startActivity(intent);
        }
        // overridePendingTransition has to follow startActivity so the fades apply to that
        // transition.
        this.activity.overridePendingTransition(R.anim.mlg_fade_in, R.anim.mlg_fade_out);
        // The splash views are cleared three seconds later on the activity's handler, not during
        // the transition.
        this.activity.handler.postDelayed(new SplashClearTask(this), 3000);
    }
}
