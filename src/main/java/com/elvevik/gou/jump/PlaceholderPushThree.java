/*
 * Push action whose createIntent always returns null, so launchPush returns false and the click
 * handlers start nothing.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

public class PlaceholderPushThree extends BasePushAction {
    public PlaceholderPushThree(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        return null;
    }
}
