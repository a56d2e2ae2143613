/*
 * Push action that opens ThemeDetailActivity for one theme, passing the target id and name as
 * extras. When clicked it reports an ad click tagged "t" with the id prefixed "themeid_", and it
 * uses a fixed new-theme title when the payload has none.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.ThemeDetailActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class ThemePush extends BasePushAction{
    public ThemePush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        // For example, targetId "42" is reported as "themeid_42".
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "t", "themeid_" + payload.targetId));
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
        Intent action = new Intent(context, ThemeDetailActivity.class);
        // The extra keys "temeID" and "themeTitle" must match what ThemeDetailActivity reads.
        action.putExtra("temeID", payload.targetId);
        action.putExtra("themeTitle", payload.name);
        return action;
    }
}
