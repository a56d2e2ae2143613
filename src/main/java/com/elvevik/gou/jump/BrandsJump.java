/*
 * Opens the brand list screen, passing the payload's targetId as the channel id.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.BrandsActivity;

/**
 * 品牌街列表
 */
public class BrandsJump extends BasePushAction {

    public BrandsJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        Intent intent;
        intent = new Intent(context, BrandsActivity.class);
        // JumpFactory builds this action for payload type 30, which convertRequest sets for
        // request type 17 together with targetId.
        intent.putExtra("channel_id", payload.targetId);
        return intent;
    }

}
