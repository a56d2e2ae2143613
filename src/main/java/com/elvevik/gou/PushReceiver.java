/*
 * Receives the push service broadcasts for one action and switches on the integer "action" extra.
 * A payload message is turned into a string and passed to the app's push handling, logging
 * initialisation and PushCore. A client id is saved to the "share" preferences under "clientID"
 * and reported to PushCore as the token. Broadcasts without extras or with another action are
 * ignored.
 */
package com.elvevik.gou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.fenvolin.lib.push.PushChannels;
import com.fenvolin.lib.push.PushCore;

public class PushReceiver extends BroadcastReceiver {

    protected static Logger log = LoggerFactory.getDefaultLogger();

    public static final class PushInfo {
        public String value;
        public int type;
    }

    /**
     * commit writes the preference to disk synchronously before returning. Its boolean result is
     * not checked.
     */
    private void saveClientId(Context context, String clientID) {
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("clientID", clientID).commit();
        log.debug("receive clientID：" + clientID);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        
        // The null check must come first, because the action codes are read from the extras
        // bundle.
        if (null != bundle
            && "com.igexin.sdk.action.YOUR_GETUI_APP_ID".equals(intent.getAction())) {
            int action = bundle.getInt("action");
            // 10001: payload message received
            if (10001 == action) {
                byte[] payload = bundle.getByteArray("payload");
                if (null != payload) {
                    // Decodes the bytes with the platform default charset. A missing payload skips
                    // all three handlers.
                    String text = new String(payload);
                    AppUtils.handlePushMessage(context, text);
                    LoggerFactory.initialize(context, R.string.umeng_event_push_reach);
                    PushCore.onMessageReceived(context, PushChannels.Channel.GETUI, text, false);
                }
            // 10002: client id assigned
            } else if (10002 == action) {
                String clientID = bundle.getString("clientid");
            
                // An empty or missing client id is neither saved nor reported.
                if (!TextUtils.isEmpty(clientID)) {
                    saveClientId(context, clientID);
                    PushCore.onTokenReceived(context, PushChannels.Channel.GETUI, clientID);
                }
            }
        }
    }
}
