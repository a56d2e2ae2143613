/*
 * Runnable that runs a CheckBabyRequest using the checksum parameters from
 * SyncManager.buildBabyParams, with SyncManager.babySyncing set to true before the request and
 * back to false after it.
 */
package com.elvevik.gou.helper;

import android.content.Context;

import com.elvevik.gou.request.CheckBabyRequest;

final class BabySyncTask implements Runnable {

    final Context context;

    BabySyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // startBabySync reads this flag and skips queuing a new task while it is true.
        SyncManager.babySyncing = true;
        CheckBabyRequest request = new CheckBabyRequest(context,
                SyncManager.buildBabyParams(context));
        request.execute();
        SyncManager.babySyncing = false;
        SyncManager.log.debug("start sync baby");
    }

}
