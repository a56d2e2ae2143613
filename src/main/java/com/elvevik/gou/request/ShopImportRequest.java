/*
 * Asks getAppsByShopIdsNoUpdate for shops and, for each returned entry, adds an import row through
 * the content provider and then sets should_import to 1 on the favourite row that matches. Each
 * entry is handled in its own try block, so one bad entry is logged and the loop goes on to the
 * next. The response is returned unchanged. The presence check reads the Concern table, while the
 * insert writes the ImportTaobao table.
 */
package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;

/**
 * 根据shopId列表查询对应的店铺，并将这些店铺作为系统店铺
 */
public class ShopImportRequest extends BaseRequest {

    public ShopImportRequest(Context context, Map<String, String> params) {
        super(context, params);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "getAppsByShopIdsNoUpdate.do";
    }

    @Override
    public Object parseResponse(Object src) throws Exception {
        JSONObject dataJson = (JSONObject) src;
        // A missing "result" array is not caught inside the loop and throws out of parseResponse.
        JSONArray itemsJson = dataJson.getJSONArray("result");
        for (int i = 0; i < itemsJson.length(); i++) {
            try {
                JSONObject jsonItem = itemsJson.getJSONObject(i);
                ShopSearchRequest.ShopSearchItem item = new ShopSearchRequest.ShopSearchItem();
                item.shopId = jsonItem.getString("app_id");
                item.photoUrl = jsonItem.getString("imgurl");
                item.entranceName = jsonItem.getString("entrance_name");
                // Falls back to original_app_name when entrance_name is empty.
                if (TextUtils.isEmpty(item.entranceName)) {
                    item.entranceName = jsonItem.getString("original_app_name");
                }
                item.shopGrade = jsonItem.getInt("shop_grade");
                // insertShop rethrows insert failures, so the should_import update below runs only
                // when the insert succeeds or is skipped.
                insertShop(item);
                //记录imported状态
                String shopId = jsonItem.getString("shop_id");
                ContentValues values = new ContentValues();
                values.put("should_import", 1);
                // Matches taobao_id against shop_id, not against the app_id used for the insert. A
                // count of 0 means no favourite row matched, and it is only logged.
                int workCount = AppUtils.getAppContext().getContentResolver().update(FenvolinContract.TaobaoFavColumns.CONTENT_URI, values, "taobao_id=?", new String[]{shopId});
                log.debug((Object) ("has import one shop：" + workCount));
            } catch (Exception e) {
                log.error("import shop error", e);
            }
        }

        return src;
    }

    /**
     * Adds one import row with type 0 unless the shop is already present. Any exception here is
     * rethrown unchecked.
     */
    private void insertShop(ShopSearchRequest.ShopSearchItem shop) {
        // A batch of one insert sent with applyBatch under FenvolinContract.AUTHORITY. The checked
        // exceptions from applyBatch are wrapped by the catch below.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        try {
            // An existing shop returns without inserting, and the caller still goes on to the
            // should_import update.
            if (shopExists(shop.shopId)) {
                log.debug((Object) ("the shop is exist，shop id is：" + shop.shopId));
                return;
            }
            ContentValues values = new ContentValues();
            values.put("item_id", shop.shopId);
            // value stores the item's toString text as it is.
            values.put("value", shop.toString());
            //type为0，店铺导入
            values.put("type", 0);

            builder = ContentProviderOperation.newInsert(FenvolinContract.ImportTaobaoColumns.CONTENT_URI);
            builder.withValues(values);
            operations.add(builder.build());

            AppUtils.getAppContext().getContentResolver().applyBatch(FenvolinContract.AUTHORITY, operations);
            log.debug((Object) ("add taobao shop success，shopName:" + shop.toString()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 店铺是否已经存在
     *
     * @param appNo 店铺id
     */
    private boolean shopExists(String appNo) {
        // Counts Concern rows whose app_name equals the given id. A null cursor counts as absent,
        // and the cursor is closed before returning.
        ContentResolver cr = AppUtils.getAppContext().getContentResolver();
        Cursor cursor = cr.query(FenvolinContract.ConcernColumns.CONTENT_URI, new String[]{"_id"},
                "app_name=?", new String[]{appNo}, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }
}
