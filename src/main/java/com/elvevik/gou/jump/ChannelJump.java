/*
 * Reads a nested jump description out of extraJson, turns it into a new payload and hands intent
 * creation to whichever action JumpFactory picks for it. It returns null on a parse failure or an
 * unknown type.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

public class ChannelJump extends BasePushAction {
    public ChannelJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        try {
            JSONObject obj = new JSONObject(payload.extraJson);
            // Fields may sit at the top level or under a "params" object. For example,
            // {"params":{"url":"u","t":7}} gives an empty id, so targetId becomes "u", type is 7,
            // and WebViewJump builds the intent.
            if (obj.has("params")) {
                obj = obj.getJSONObject("params");
            }
            PushPayload push = new PushPayload();
            push.targetId = obj.optString("id");
            push.extraText = obj.optString("subid");
            push.name = obj.optString("name");
            push.type = obj.optInt("t");
            if (TextUtils.isEmpty(push.targetId)) {
                push.targetId = obj.optString("url"); // web link
            }

            BasePushAction jump = JumpFactory.createJump(context, push);
            if (jump != null) {
                return jump.createIntent();
            }
        } catch (Exception e) {
            LOG.exception("jump from channel error", e);
        }

        return null;
    }
}
