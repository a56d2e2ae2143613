package com.elvevik.gou;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Receives the suits that the list screen loaded for SuitDetailActivity (obj, a List of
 * ProductSummary) and appends them as pages.
 */
class SuitTabsHandler extends Handler {
    private WeakReference<SuitDetailActivity> activityRef;

    SuitTabsHandler(SuitDetailActivity activity) {
        activityRef = new WeakReference<SuitDetailActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (activityRef.get() != null && msg.obj != null) {
            activityRef.get().showTabs((List) msg.obj);
        }
    }
}
