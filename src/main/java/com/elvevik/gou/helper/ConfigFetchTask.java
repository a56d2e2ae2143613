package com.elvevik.gou.helper;

import android.content.Context;

import com.elvevik.gou.request.CheckShopRequest;

/**
 * The shop twin of BabySyncTask: checks the followed shops against the server's list.
 */
final class ConfigFetchTask implements Runnable {

    final Context context;

    ConfigFetchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SyncManager.shopSyncing = true;
        CheckShopRequest request = new CheckShopRequest(context,
                SyncManager.buildShopParams(context));
        request.execute();
        SyncManager.shopSyncing = false;
        SyncManager.log.debug("start sync shop");
    }

}
