/*
 * Closes the app through BaseActivity.exitApp when a broadcast with action
 * "com.elvevik.fenvolin.exit_app" arrives; any other action is ignored.
 */
package com.elvevik.gou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitAppReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    ExitAppReceiver(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.elvevik.fenvolin.exit_app".equals(intent.getAction())) {
            BaseActivity.exitApp(activity);
        }
    }
}
