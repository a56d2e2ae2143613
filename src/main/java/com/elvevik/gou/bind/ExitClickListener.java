/*
 * Dialog button handler that just finishes the launcher activity it was given, with no upgrade
 * step.
 */
package com.elvevik.gou.bind;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final LauncherActivity activity;

    ExitClickListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
