/*
 * Brings the main screen forward with no extras. CLEAR_TOP with SINGLE_TOP reuses a running
 * instance and removes the activities stacked above it.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.MainActivity;

public class MainJump extends BasePushAction {
    public MainJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
