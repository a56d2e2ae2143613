/*
 * Opens GuessFavActivity, reports an ad click tagged "a", and supplies a default title when the
 * payload has none.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.GuessFavActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class MyStreetJump extends BasePushAction {

    public MyStreetJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        // The target is the constant "mystreet" rather than targetId, so every click reports the
        // same target.
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "a", "mystreet"));
    }

    @Override
    protected String getTitle() {
        String theTitle = payload.title;
        if (TextUtils.isEmpty(theTitle)) {
            theTitle = "小橙在我的街又发现一些好东东";
        }
        return theTitle;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, GuessFavActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is added on top of CLEAR_TOP and SINGLE_TOP so the intent can be started from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
