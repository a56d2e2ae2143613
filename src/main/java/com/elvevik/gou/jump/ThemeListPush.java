/*
 * Push action that opens ThemeListActivity with no payload data in the intent. When clicked it
 * reports an ad click tagged "z" against the fixed target "themelist", and it uses a fixed
 * new-theme title when the payload has none.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.ThemeListActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class ThemeListPush extends BasePushAction{
    public ThemeListPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        // The target is the constant "themelist", not payload.targetId, because the list screen
        // has no single id.
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "z", "themelist"));
    }

    @Override
    protected String getTitle() {
        String msg = payload.title;
        if (TextUtils.isEmpty(msg)) {
            msg = "亲，我们又有新主题上线哟";
        }
        return msg;
    }

    @Override
    public Intent createIntent() {
        Intent action = new Intent(context, ThemeListActivity.class);
        // If ThemeListActivity is already in the task, the activities above it are cleared and
        // that instance is reused rather than a second copy being created.
        action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return action;
    }
}
