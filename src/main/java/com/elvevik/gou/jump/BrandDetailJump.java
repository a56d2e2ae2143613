/*
 * Opens a brand detail screen, sending the brand both as one BrandInfo object and as separate id
 * and name extras.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.BrandDetailActivity;
import com.elvevik.gou.request.BrandListRequest;

/**
 * 品牌宝贝列表
 *
 */
public class BrandDetailJump extends BasePushAction {

    public BrandDetailJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    public Intent createIntent() {
        Intent intent;
        intent = new Intent(context, BrandDetailActivity.class);
        BrandListRequest.BrandInfo info = new BrandListRequest.BrandInfo();
        info.brandName = payload.name;
        info.brandId = payload.targetId;
        intent.putExtra("brand", info);
        // The same id and name also go out as plain "brand_id" and "brand_name" extras, so the
        // receiving screen can read either form.
        intent.putExtra("brand_id", payload.targetId);
        intent.putExtra("brand_name", payload.name);
        return intent;
    }

}
