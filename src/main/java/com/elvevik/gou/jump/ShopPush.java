/*
 * Push action that opens ShopDetailActivity, passing payload.targetId as the "subappname" extra.
 * When clicked it reports an ad click tagged "n" with that id, and it uses a fixed shop title when
 * the payload has none.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.ShopDetailActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

public class ShopPush extends BasePushAction {
    public ShopPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        // Called by handleClick after ShopDetailActivity has been started.
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "n", payload.targetId));
    }

    @Override
    protected String getTitle() {
        String msg = payload.title;
        if (TextUtils.isEmpty(msg)) {
            // Used only when payload.title is null or empty. The payload itself must be non-null
            // here.
            msg = "亲，又发现一个好店铺";
        }
        return msg;
    }

    @Override
    public Intent createIntent() {
        Intent action = new Intent(context, ShopDetailActivity.class);
        action.putExtra("subappname", payload.targetId);
        return action;
    }
}
