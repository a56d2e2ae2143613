/*
 * Startup task for SplashActivity. Outside debug mode it first migrates legacy favorites. It then
 * asks PushScheduler for any missing device ids, refreshes online config, and starts the daemon
 * with the activity.
 */
package com.elvevik.gou;

import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.helper.FavoriteStore;

class SplashInitTask implements Runnable {

    final SplashActivity activity;

    SplashInitTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!AppConfig.isDebugMode()) {
            FavoriteStore.transferLegacyData();
        }
        PushScheduler.requestDeviceIdsIfMissing();
        PushScheduler.updateOnlineConfig();
        PushScheduler.initDaemon(this.activity);
    }
}
