/*
 * Opens the main screen at index 0 and gives a default notification title when the payload has
 * none.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.MainActivity;

public class FavoriteBabyMainJump extends BasePushAction {

    public FavoriteBabyMainJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected String getTitle() {
        String theTitle = payload.title;
        if(TextUtils.isEmpty(theTitle)){
            theTitle = "亲，您收藏的宝贝正在促销哟";
        }
        return theTitle;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", 0);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instance and drops the
        // activities above it rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

}
