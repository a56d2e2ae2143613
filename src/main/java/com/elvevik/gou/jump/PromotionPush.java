package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.provider.FenvolinContract;

public class PromotionPush extends BasePushAction {
    public PromotionPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected String getTicker() {
        return getContent();
    }

    @Override
    protected String getTitle() {
        return "促销上新";
    }

    /**
     * Runs one query per type: unread type 2 counts as new arrivals and unread type 1 as
     * promotions. A null cursor counts as 0. Zero counts drop their part, so 3 and 0 give the
     * prefix plus "3家上新 ", with a trailing space.
     */
    @Override
    protected String getContent() {
        int newItems = 0, promotionItems = 0;
        Cursor cs = context.getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI, new String[]{"value"}, "type=2 and readed=0", null, null);
        if (cs != null) {
            newItems = cs.getCount();
            cs.close();
        }
        cs = context.getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI, new String[]{"value"}, "type=1 and readed=0", null, null);
        if (cs != null) {
            promotionItems = cs.getCount();
            cs.close();
        }
        String msg = "小主，你收藏的店铺有";
        if (newItems > 0) {
            msg = msg + newItems + "家上新 ";
        }
        if (promotionItems > 0) {
            msg = msg + promotionItems + "家促销";
        }
        return msg;
    }

    @Override
    public Intent createIntent() {
        Intent action = new Intent(context, MainActivity.class);
        action.putExtra("index", 0);
        action.putExtra("subindex", 1);
        // Reuses an existing MainActivity on the stack instead of creating another.
        action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return action;
    }

    /**
     * Matches both types from getContent. Whenever this passes, at least one count there is above
     * zero, so the text is never the bare prefix.
     */
    @Override
    public boolean isReady() {
        int promotionItems = 0;
        Cursor cs = context.getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI, new String[]{"value"}, "(type=2 or type=1) and readed=0", null, null);
        if (cs != null) {
            promotionItems = cs.getCount();
            cs.close();
        }
        return promotionItems > 0;
    }
}
