/*
 * Handles the price-drop notice for favorites, using rows in the favorites message provider whose
 * type is 0 or 3 and that are still unread. isReady reports whether any such row exists, and the
 * title, ticker and content are fixed texts. createIntent opens the product detail for the first
 * unread row and marks it read. When no row is found, it opens the main screen instead.
 */
package com.elvevik.gou.jump;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;

import java.util.ArrayList;

public class FavoriteBabyDropJump extends BasePushAction {

    public FavoriteBabyDropJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected String getTicker() {
        return getContent();
    }

    @Override
    protected String getTitle() {
        return "收藏夹里的宝贝降价啦";
    }

    @Override
    protected String getContent() {
        return "小主，你收藏的宝贝正在降价促销，去看看吧";
    }

    @Override
    public Intent createIntent() {
        // No sort order is given, so "first" is whatever order the provider returns. Only the
        // "value" column is read, and it is used as the product id.
        Cursor cursor = context.getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI,
                new String[]{"value"},
                "(type=0 or type=3) and readed=0",
                null,
                null);
        String favid = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                favid = cursor.getString(0);
            }
            cursor.close();
        }

        Intent intent;
        if (!TextUtils.isEmpty(favid)) {
            intent = new Intent(context, BabyDetailActivity.class);
            ArrayList<ProductItem> items = new ArrayList<ProductItem>();
            ProductItem item = new ProductItem();
            item.productId = favid;
            items.add(item);
            intent.putExtra("products", items);
            // mark the message as read
            ContentValues values = new ContentValues();
            values.put("readed", 1);
            // Every row whose value equals this id is updated, not just the unread type 0 or 3
            // rows. The product then drops out of the next createIntent query and out of isReady.
            AppUtils.getAppContext().getContentResolver().update(
                    FenvolinContract.FavMsgColumns.CONTENT_URI,
                    values,
                    "value=?",
                    new String[]{favid});
        } else {
            // With no unread row, the main screen opens at index 0, and the flags clear the
            // activities above it and let it start from a non-activity context.
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("index", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        Cursor cursor = context.getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI,
                new String[]{"value"},
                "(type=0 or type=3) and readed=0",
                null,
                null);
        if (cursor != null) {
            ready = cursor.getCount() > 0;
            cursor.close();
        }

        return ready;
    }

}
