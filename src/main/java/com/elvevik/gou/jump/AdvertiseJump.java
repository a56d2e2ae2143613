/*
 * Opens the advertisement screen with a URL and the payload name as its title.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.AdvertiseActivity;

public class AdvertiseJump extends BasePushAction {
    public AdvertiseJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, AdvertiseActivity.class);
        // extraJson wins when it is non-empty, and a null or empty extraJson falls back to
        // targetId as the URL.
        intent.putExtra("url", TextUtils.isEmpty(payload.extraJson) ? payload.targetId : payload.extraJson);
        intent.putExtra("title", payload.name);
        return intent;
    }
}
