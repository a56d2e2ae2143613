/*
 * Push action that opens BabyDetailActivity for one product. It reports an ad click tagged "d"
 * with the product id, and falls back to a fixed title when the payload has none.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

import java.util.ArrayList;

public class BabyDetailPush extends BasePushAction{

    public BabyDetailPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onBeforeClick() {
        // Runs from handleClick after the detail activity has already been started.
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "d", payload.targetId));
    }

    @Override
    protected String getTitle() {
        String msg = payload.title;
        // Unlike the base class, this checks only for an empty title and does not check for a null
        // payload.
        if (TextUtils.isEmpty(msg)) {
            msg = "亲，您收藏的宝贝有新动态哟 ";
        }
        return msg;
    }

    @Override
    public Intent createIntent() {
        Intent action = new Intent(context, BabyDetailActivity.class);
        // The detail screen receives a list; here it holds a single ProductItem with only
        // productId filled in from payload.targetId.
        ArrayList<ProductItem> products = new ArrayList<ProductItem>();
        ProductItem item = new ProductItem();
        item.productId = payload.targetId;
        products.add(item);
        action.putExtra("products", products);
        return action;
    }
}
