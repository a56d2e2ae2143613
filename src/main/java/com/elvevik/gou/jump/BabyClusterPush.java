/*
 * Builds the intent that opens BabyClusterActivity for a push, passing the payload's target id,
 * name and refer path as extras. A name found in the payload's extra JSON takes the place of the
 * plain name.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.BabyClusterActivity;

import org.json.JSONObject;

public class BabyClusterPush extends BasePushAction{
    public BabyClusterPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        Intent action = new Intent(context, BabyClusterActivity.class);
        action.putExtra("guessid", payload.targetId);
        action.putExtra("guessname", payload.name);
        action.putExtra("refer_path", payload.referPath);

        try {
            // The "name" from extraJson overwrites the "guessname" set above. If the JSON is
            // malformed or has no "name" key, the exception is logged and payload.name stays in
            // place.
            if (!TextUtils.isEmpty(payload.extraJson)) {
                action.putExtra("guessname", new JSONObject(payload.extraJson).getString("name"));
            }
        } catch (Exception ex){
            LOG.exception("parse entry param error", ex);
        }
        return action;
    }
}
