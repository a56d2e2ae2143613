/*
 * Opens the cluster screen with targetId, the raw extraJson and the refer path, plus a display
 * name read out of extraJson.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.BabyDynClusterActivity;

import org.json.JSONObject;

/**
 * 按动态枚举宝贝聚合接口
 */
public class BabyDynClusterJump extends BasePushAction {

    public BabyDynClusterJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, BabyDynClusterActivity.class);
        intent.putExtra("guessid", payload.targetId);
        intent.putExtra("entry_param", payload.extraJson);
        intent.putExtra("refer_path", payload.referPath);
        try {
            // If extraJson is null, malformed or has no "name" key, the error is only logged and
            // the intent is still returned without the guessname extra.
            JSONObject json = new JSONObject(payload.extraJson);
            intent.putExtra("guessname", json.getString("name"));
        } catch (Exception e) {
            LOG.exception("parse entry param error", e);
        }
        return intent;
    }
}
