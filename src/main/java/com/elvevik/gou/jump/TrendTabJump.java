/*
 * Opens the trend tab pager with the category, tab index, title and sub item list from the
 * payload, and reports an ad click tagged "11".
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.TrendTabPagerActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class TrendTabJump extends BasePushAction {

    public TrendTabJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        StringBuilder sb = new StringBuilder();
        // The target is reported as targetId plus a comma, followed by extraText when it is set,
        // e.g. "bags,1" or "bags,".
        sb.append(payload.targetId).append(",");
        if (!TextUtils.isEmpty(payload.extraText)) {
            sb.append(payload.extraText);
        }
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "11", sb.toString()));
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context,
                TrendTabPagerActivity.class);
        intent.putExtra("category_dominname", payload.targetId);
        intent.putExtra("tabIndex", payload.extraText);
        intent.putExtra("title", payload.name);
        // items is filled by convertRequest's default branch from the request item. Payloads built
        // by ChannelJump do not set it.
        intent.putParcelableArrayListExtra("category_subitems", payload.items);
        return intent;
    }
}
