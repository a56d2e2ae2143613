/*
 * On every broadcast it receives, unless AppConfig reports the partner app installed, it schedules
 * preloading and sets two PushScheduler alarms with different arguments.
 */
package com.elvevik.gou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class UserPresentReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getDefaultLogger();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppConfig.isPartnerInstalled()) {
            AppUtils.schedulePreload();
            PushScheduler.setAlarm(context, 4, 0, true, false);
            PushScheduler.setAlarm(context, 512, 300000, false, false);
            // The intent is only used for logging, so a null intent still triggers the scheduling.
            if (intent != null) {
                logger.debug("receive user present：" + intent.getAction());
            }
        }
    }
}
