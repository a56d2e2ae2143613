/*
 * Dialog button handler that calls upgradeClient on the launcher activity and only then finishes
 * it, so the upgrade is started before the activity closes.
 */
package com.elvevik.gou.bind;

import android.content.DialogInterface;

class ConfirmExitClickListener implements DialogInterface.OnClickListener {

    final LauncherActivity activity;

    ConfirmExitClickListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.upgradeClient();
        this.activity.finish();
    }
}
