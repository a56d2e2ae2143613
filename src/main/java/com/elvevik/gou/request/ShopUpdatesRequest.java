/*
 * Parses a shop updates response from listShopUpdatesDetail.do into a ShopUpdatesResult: a flat
 * list of ShopUpdate entries plus the server's current time. Each shop item can produce two
 * entries. One is for new or promoted products and is added when their counts sum above zero. The
 * other is a separate notice entry with status 2, added when sellerDef carries a notice. The loop
 * tracks the largest update_time, and afterwards both that and current_time are written into
 * PreferenceStore, so parsing also advances the stored update markers.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.Preference2;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.ArrivalKeys;
import com.elvevik.gou.helper.PreferenceStore;

/**
 * 查询商家（专场）更新
 */
public class ShopUpdatesRequest extends BaseRequest {

    public ShopUpdatesRequest(Context context, Map<String, String> params, Message callback) {
        super(context, params, callback);
    }

    @Override
    public Object parseResponse(Object response) throws Exception {
        JSONObject json = (JSONObject) response;
        JSONObject result = json.getJSONObject("result");
        List<ShopUpdate> shopUpdates = new ArrayList<ShopUpdate>();

        // Running maximum of update_time across all shop items; it stays 0 when every item lacks
        // the key.
        long maxUpdateTime = 0;
        JSONArray shopItems = result.getJSONArray("shopItems");
        for (int i = 0; i < shopItems.length(); i++) {
            // 解析时间戳
            long update_time = shopItems.getJSONObject(i).optLong("update_time");
            if (update_time > maxUpdateTime) {
                maxUpdateTime = update_time;
            }
            // 解析商家专场信息
            ShopUpdate shop = parseShopUpdate(shopItems.getJSONObject(i));
            // The entry is added before its product lists are filled, and since the same object is
            // populated afterwards, the lists still appear in shopUpdates. A shop with new_num 0
            // and promotion_num 0 is not added, though its lists are still parsed.
            if ((shop.newNum + shop.promotionNum) > 0) {
                shopUpdates.add(shop);
            }

            // newItems is required on every shop item; an empty array leaves shop.newItems null.
            JSONArray newItemsJsonArray = shopItems.getJSONObject(i).getJSONArray("newItems");
            if (newItemsJsonArray != null && newItemsJsonArray.length() > 0) {
                shop.newItems = new ArrayList<ProductItem>();
                for (int j = 0; j < newItemsJsonArray.length(); j++) {
                    ProductItem item = new ProductItem();
                    item.productId = newItemsJsonArray.getJSONObject(j).optString("product_id");
                    item.photoUrl = newItemsJsonArray.getJSONObject(j)
                            .optString("imageUrlForIphone");
                    item.originalPrice = newItemsJsonArray.getJSONObject(j).optString("pricemsrp");
                    // A non-empty price marks a discounted product and creates a Preference2
                    // holding price and discount; otherwise preference stays unassigned.
                    String price = newItemsJsonArray.getJSONObject(j).optString("price");
                    if (!TextUtils.isEmpty(price)) {
                        item.preference = new Preference2();
                        item.preference.price = price;
                        item.preference.discount = newItemsJsonArray.getJSONObject(j).optString(
                                "discount");
                    }
                    shop.newItems.add(item);
                }
            }

            // Parsed the same way as newItems: promotionItems is required, and an empty array
            // leaves shop.promotionItems null.
            JSONArray promotionsJsonArray = shopItems.getJSONObject(i).getJSONArray(
                    "promotionItems");
            if (promotionsJsonArray != null && promotionsJsonArray.length() > 0) {
                shop.promotionItems = new ArrayList<ProductItem>();
                for (int j = 0; j < promotionsJsonArray.length(); j++) {
                    ProductItem item = new ProductItem();
                    item.productId = promotionsJsonArray.getJSONObject(j).optString("product_id");
                    item.photoUrl = promotionsJsonArray.getJSONObject(j).optString(
                            "imageUrlForIphone");
                    item.originalPrice = promotionsJsonArray.getJSONObject(j).optString("pricemsrp");
                    String price = promotionsJsonArray.getJSONObject(j).optString("price");
                    if (!TextUtils.isEmpty(price)) {
                        item.preference = new Preference2();
                        item.preference.price = price;
                        item.preference.discount = promotionsJsonArray.getJSONObject(j).optString(
                                "discount");
                    }
                    shop.promotionItems.add(item);
                }
            }

            // 解析商家公告
            JSONObject sellerDefJson = shopItems.getJSONObject(i).getJSONObject("sellerDef");
            // A notice produces a second, independent ShopUpdate built from the same JSON. A shop
            // can therefore appear twice, once for product counts and once with status 2 carrying
            // the notice.
            String notice = sellerDefJson.optString("notice");
            if (!TextUtils.isEmpty(notice)) {
                ShopUpdate updatedShop = parseShopUpdate(shopItems.getJSONObject(i));
                updatedShop.status = 2;
                SellerNotice sellerNotice = new SellerNotice();
                sellerNotice.content = notice;
                sellerNotice.timeStamp = sellerDefJson.optLong("timeStamp");
                updatedShop.notice = sellerNotice;
                shopUpdates.add(updatedShop);
            }
        }
        ShopUpdatesResult shopUpdatesResult = new ShopUpdatesResult();
        shopUpdatesResult.shops = shopUpdates;
        // current_time is required; if it is missing the call throws and nothing is stored.
        shopUpdatesResult.currentTime = result.getLong("current_time");
        // Markers are stored only when both values are positive. For example, current_time 1000
        // with a maximum update_time of 900 stores both, while a batch with no update_time leaves
        // the previous values in place.
        if (shopUpdatesResult.currentTime > 0 && maxUpdateTime > 0) {
            PreferenceStore.putLong(ArrivalKeys.lastUpdateTimeKey, shopUpdatesResult.currentTime);
            PreferenceStore.putLong(ArrivalKeys.maxTimestampKey, maxUpdateTime);
        }

        return shopUpdatesResult;
    }

    /**
     * Reads the header fields shared by both entry kinds. Every key is optional and defaults to an
     * empty string or 0.
     */
    private ShopUpdate parseShopUpdate(JSONObject json) throws Exception {
        ShopUpdate shopUpdate = new ShopUpdate();
        shopUpdate.combineAppId = json.optString("combine_app_id");
        shopUpdate.imgUrl = json.optString("imgurl");
        shopUpdate.entranceName = json.optString("entrance_name");
        shopUpdate.updateTime = json.optLong("update_time");
        shopUpdate.newNum = json.optInt("new_num");
        shopUpdate.promotionNum = json.optInt("promotion_num");
        return shopUpdate;
    }

    public static final class ShopUpdatesResult {
        public List<ShopUpdate> shops;
        public long currentTime;
    }

    /**
     * For status 0 entries, newItems or promotionItems are null when the matching JSON array was
     * empty, and notice is unset.
     */
    public static final class ShopUpdate {
        public String combineAppId;
        public String imgUrl;
        public String entranceName;
        public long updateTime;
        public int newNum;
        public int promotionNum;

        // 为2时是公告消息
        public int status = 0;
        public SellerNotice notice;

        public List<ProductItem> newItems;
        public List<ProductItem> promotionItems;
    }

    public static final class SellerNotice {
        public String content;
        public long timeStamp;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "listShopUpdatesDetail.do";
    }
}
