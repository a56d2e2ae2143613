/*
 * Handler that turns sync messages into sync starts: MSG_BABY calls SyncManager.startBabySync,
 * MSG_SHOP calls startShopSync, and other codes are ignored. SyncManager obtains these messages
 * from it and passes them to ReportManager.startSync.
 */
package com.elvevik.gou.helper;

import android.os.Handler;
import android.os.Message;

final class SyncHandler extends Handler {

    final static int MSG_BABY = 100;
    final static int MSG_SHOP = 101;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BABY:
                SyncManager.startBabySync();
                break;
            case MSG_SHOP:
                SyncManager.startShopSync();
                break;
        }
    }

}
