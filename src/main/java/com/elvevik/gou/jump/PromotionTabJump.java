/*
 * Opens the promotion tab pager for a category and tab index and reports an ad click tagged "14".
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.PromotionTabPagerActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class PromotionTabJump extends BasePushAction {

    public PromotionTabJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        StringBuilder sb = new StringBuilder();
        // The reported target is "targetId,extraText", e.g. "shoes,2". With empty extraText it is
        // "shoes,", and a null targetId gives "null,".
        sb.append(payload.targetId).append(",");
        if (!TextUtils.isEmpty(payload.extraText)) {
            sb.append(payload.extraText);
        }
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "14", sb.toString()));
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(context, PromotionTabPagerActivity.class);
        intent.putExtra("category_dominname", payload.targetId);
        // extraText is sent as a String tab index, not as an int.
        intent.putExtra("tabIndex", payload.extraText);
        return intent;
    }
}
