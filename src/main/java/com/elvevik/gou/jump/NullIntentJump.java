/*
 * Starts a download of the payload targetId with the payload content and reports a click tagged
 * "s", but produces no intent.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.helper.DownloadHelper;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class NullIntentJump extends BasePushAction {

    public NullIntentJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        DownloadHelper.startDownload(context, payload.targetId, payload.content);

        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "s", payload.targetId));
    }

    @Override
    public Intent createIntent() {
        // A null intent means there is no screen to open; the action's effect is the download
        // started in onBeforeClick.
        return null;
    }
}
