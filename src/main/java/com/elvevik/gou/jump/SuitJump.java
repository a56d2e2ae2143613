/*
 * Opens the suit screen with no extras and supplies a default notification title.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.MainSuitActivity;

public class SuitJump extends BasePushAction {
    public SuitJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected String getTitle() {
        String theTitle = payload.title;
        // A null or empty payload title falls back to a fixed default text.
        if(TextUtils.isEmpty(theTitle)){
            theTitle = "时尚好搭配";
        }
        return theTitle;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, MainSuitActivity.class);
        return intent;
    }
}
