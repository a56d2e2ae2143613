/*
 * Opens the main account screen with a plain intent, taking no data from the payload and setting
 * no extras or flags.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.MainAccountActivity;

public class MainAccountJump extends BasePushAction {

    public MainAccountJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        return new Intent(context, MainAccountActivity.class);
    }
}
