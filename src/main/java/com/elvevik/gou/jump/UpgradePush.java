/*
 * Push action for an app upgrade: it opens MainActivity under a fixed title. Its notification is
 * shown only when the payload's targetId is a higher version code than the installed one.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.helper.AppUtils;

public class UpgradePush extends BasePushAction{
    public UpgradePush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected String getTitle() {
        return "版本升级";
    }

    @Override
    public Intent createIntent() {
        Intent action = null;
        action = new Intent(context, MainActivity.class);
        return action;
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        try {
            // For example, installed version 12 with targetId "13" is ready, while "12" is not. A
            // null or non-numeric targetId throws, leaves ready false and suppresses the
            // notification.
            ready = AppUtils.getVersionCode() < Integer.parseInt(payload.targetId);
        } catch (Exception ex) {
        }
        return ready;
    }
}
