/*
 * Push action that opens TopPagerTabActivity on a tab chosen by payload.targetId. When clicked it
 * reports an ad click tagged "c" with the id prefixed "top_".
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.TopPagerTabActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class TopPush extends BasePushAction {
    public TopPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "c", "top_" + payload.targetId));
    }

    @Override
    public Intent createIntent() {
        Intent action = new Intent(context, TopPagerTabActivity.class);
        // The tab index is passed as the String targetId, not parsed to a number here.
        action.putExtra("tabIndex", payload.targetId);
        return action;
    }
}
