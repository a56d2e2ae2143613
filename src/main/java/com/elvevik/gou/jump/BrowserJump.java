/*
 * Opens the payload's targetId in an external browser and reports an ad click tagged "b" for that
 * target.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

/**
 * 浏览器跳转
 */
public class BrowserJump extends BasePushAction {

    public BrowserJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "b", payload.targetId));
    }

    @Override
    public Intent createIntent() {
        String url = payload.targetId;
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        Uri target = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, target);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
