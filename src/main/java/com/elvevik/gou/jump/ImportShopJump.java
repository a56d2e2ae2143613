/*
 * Drives the notice for importing stores found in the import provider, using the rows with type=0.
 * onPrepare preloads the photo of each row, and getContent writes the row count into the message.
 * isReady is true only when at least one such row exists, and createIntent opens the store import
 * screen with no extras.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvevik.gou.ImportShopActivity;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.provider.FenvolinContract;

import org.json.JSONObject;

public class ImportShopJump extends BasePushAction {

    public ImportShopJump(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onPrepare() {
        // The local variable shadows the field, so the preload query and the image loads use the
        // application context, not the context passed in.
        Context context = AppUtils.getAppContext();
        Cursor cursor = context.getContentResolver().query(FenvolinContract.ImportTaobaoColumns.CONTENT_URI,
                new String[] {"value"},
                "type=0",
                null,
                null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                // Each row's value is parsed as JSON. A row that is not valid JSON is skipped with
                // no log, and the loop continues with the next row.
                try {
                    String value = cursor.getString(0);
                    JSONObject json = new JSONObject(value);
                    String url = AppUtils.transferImageUrl(json.optString("photoUrl"));
                    // The photo goes to the same "babysnap" cache as the baby import, with no
                    // listener, so nothing here waits on it.
                    ImageLoader.loadAsync(context, "babysnap", url, (ImageLoader.ImageListener) null);
                } catch (Exception e) {

                }
            }
            cursor.close();
        }
    }

    @Override
    protected String getTicker() {
        return getContent();
    }

    @Override
    protected String getTitle() {
        return "导入淘宝店铺";
    }

    @Override
    protected String getContent() {
        int count = 0;
        // Counts the same type=0 rows that isReady and onPrepare query, reading only the _id
        // column.
        Cursor cursor = context.getContentResolver().query(FenvolinContract.ImportTaobaoColumns.CONTENT_URI,
                new String[] {"_id"},
                "type=0",
                null,
                null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        // The base content, if non-empty, is used as a template; otherwise the fixed default text
        // is used. Every "!!" is replaced by the row count, so 5 rows turn "!!家" into "5家". '!'
        // has no regex meaning, so replaceAll matches it literally.
        String notification_msg = super.getContent();
        if (TextUtils.isEmpty(notification_msg)) {
            notification_msg = "小主，我们找到了!!家你收藏的淘宝小店，赶快导入吧";
        }
        return notification_msg.replaceAll("!!", "" + count);
    }

    @Override
    public Intent createIntent() {
        return new Intent(context, ImportShopActivity.class);
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        Cursor cursor = context.getContentResolver().query(FenvolinContract.ImportTaobaoColumns.CONTENT_URI,
                new String[] {"_id"},
                "type=0",
                null,
                null);
        if (cursor != null) {
            ready = cursor.getCount() > 0;
            cursor.close();
        }
        return ready;
    }


}
