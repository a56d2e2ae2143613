/*
 * Runnable that sends the com.elvevik.gou.UserPresent broadcast from the given MainActivity when
 * it runs.
 */
package com.elvevik.gou;

import android.content.Intent;

class UserPresentBroadcaster implements Runnable {

    final MainActivity activity;

    UserPresentBroadcaster(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setAction("com.elvevik.gou.UserPresent");
        activity.sendBroadcast(intent);
    }

}
