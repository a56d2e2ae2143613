/*
 * Opens the shop group pager for a group id and name, reports an ad click tagged "h", and supplies
 * a default notification title.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.ExcelentPagerActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class ExcellentShopGroupJump extends BasePushAction {

    public ExcellentShopGroupJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "h", payload.targetId));
    }

    @Override
    protected String getTitle() {
        String theTitle = payload.title;
        // A null or empty payload title falls back to a fixed default text.
        if(TextUtils.isEmpty(theTitle)){
            theTitle = "亲，又有新的好店类别上线哟";
        }
        return theTitle;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, ExcelentPagerActivity.class);
        intent.putExtra("shopgroupid", payload.targetId);
        intent.putExtra("shopgroupname", payload.name);
        // The group type extra is fixed at 0 for every group opened from here.
        intent.putExtra("shopgrouptype", 0);

        return intent;
    }

}
