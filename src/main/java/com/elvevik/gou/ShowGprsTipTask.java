/*
 * Deferred task on MainActivity that shows a GPRS notice popup only when a network is available,
 * Wi-Fi is not connected, and the has_show_gprs preference is still false.
 */
package com.elvevik.gou;

import android.view.LayoutInflater;
import android.view.View;

import com.elvevik.gou.dialog.PopupDialog;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.http.HttpUtils2;

class ShowGprsTipTask implements Runnable {

    final MainActivity activity;

    ShowGprsTipTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (HttpUtils2.isNetworkAvailable(activity)) {
            if (!PreferenceStore.getBoolean("has_show_gprs", false) && !AppUtils.isWifiConnected()) {
                View popupView = LayoutInflater.from(activity).inflate(R.layout.mlg_gprs_new, null);
                // Both the close view and the tip view report clicks to MainActivity, which also
                // keeps the shown dialog in gprsDialog.
                popupView.findViewById(R.id.n_gprscloseTip).setOnClickListener(activity);
                popupView.findViewById(R.id.n_gprsTip).setOnClickListener(activity);
                activity.gprsDialog = PopupDialog.showPopup(activity, popupView);
                // The flag is written right after showing, so the popup appears at most once while
                // the stored preference stays set.
                PreferenceStore.putBoolean("has_show_gprs", true);
            }
        }
    }
}
