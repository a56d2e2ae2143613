/*
 * Handles one push message delivered to a started service. It reads the serialized payload from
 * the "data" extra. If the "isDelete" flag is set, it records a "d" push tag and logs the clear
 * event with the payload type. Otherwise it asks JumpFactory for an action and, if that action
 * launches, records an "o" tag and logs the open event. Binding is not supported.
 */
package com.elvevik.gou.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvevik.gou.R;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.jump.JumpFactory;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class PushMsgHandleService extends Service {

    private static final Logger log = LoggerFactory.getLogger("push");
    public static long lastReceivedTime = 0;
    public static int lastPushId = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            BasePushAction.PushPayload payload = (BasePushAction.PushPayload) intent.getSerializableExtra("data");
            // A missing payload is still logged, labelled "unknown" instead of its type.
            if (intent.getBooleanExtra("isDelete", false) == true) {
                AppUtils.setPushTag("d");
                LoggerFactory.initialize(this, R.string.umeng_event_push_clear,
                        payload != null ? "" + payload.type : "unknown");
                log.debug("push received but deleted");
            } else {
                BasePushAction jump = JumpFactory.createJump(this, payload);
                // The tag and open event are recorded only when an action exists and launchPush
                // reports true.
                if (jump != null && jump.launchPush()) {
                    AppUtils.setPushTag("o");
                    LoggerFactory.initialize(this, R.string.umeng_event_push_open, "" + payload.type);
                    log.debug("push received and opened");
                }
            }
        }
    }
}
