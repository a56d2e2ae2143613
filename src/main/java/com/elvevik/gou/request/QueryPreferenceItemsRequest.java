/*
 * Fetches preference product lists from queryPreferenceItems and builds a PreferenceResult with
 * products, the smallest and largest item timestamps, and optional sub-categories. parseResponse
 * reads result.reqID and the items array, then lets parseProducts build each item and write the
 * timestamp bounds straight into the result. After that it reads categories and, when present,
 * saves the notice text through AppConfig. Any exception in parseResponse turns the whole result
 * into null, while a bad single item is skipped inside parseProducts.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.Preference2;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.filter.ShopInfo;
import com.elvevik.gou.helper.AppConfig;
import com.elvevik.gou.helper.MallHelper;

public class QueryPreferenceItemsRequest extends BaseRequest {

    public QueryPreferenceItemsRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }
    
    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "queryPreferenceItems.do";
    }

    @Override
    public Object parseResponse(Object src) {
        PreferenceResult result = null;
        try {
            JSONObject root = (JSONObject) src;
            JSONObject dataJson = root.getJSONObject("result");
            JSONArray itemsArray = dataJson.getJSONArray("items");
            result = new PreferenceResult();
            // A missing reqID throws before any item is parsed and yields a null result. Every
            // parsed item gets this one request id.
            result.products = parseProducts(itemsArray, result, dataJson.getString("reqID"));
            if (dataJson.has("categories")) {
                ArrayList<PreferenceCategory> categories = new ArrayList<PreferenceCategory>();
                // The list sits under categories.subCateories, the key as the server spells it.
                // Each category needs all three keys, or the whole result becomes null.
                JSONArray categoryArray = dataJson.getJSONObject("categories").getJSONArray("subCateories");
                for (int i = 0; i < categoryArray.length(); i++) {
                    PreferenceCategory category = new PreferenceCategory();
                    category.appId = categoryArray.getJSONObject(i).getString("combine_app_id");
                    category.name = categoryArray.getJSONObject(i).getString("original_app_name");
                    category.showStyle = categoryArray.getJSONObject(i).getInt("show_style");
                    categories.add(category);
                }
                result.categories = categories;
            }
            // This runs only after products and categories parse, so an earlier failure skips
            // saving the notice.
            if (dataJson.has("notice")) {
                AppConfig.savePromotionNotice(dataJson.getString("notice"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must treat null as failure; no partial result is returned.
            result = null;
        }

        return result;
    }
    
    private ArrayList<ProductItem> parseProducts(JSONArray itemsArray, PreferenceResult out, String reqId) {
        ArrayList<ProductItem> itemArray = new ArrayList<ProductItem>();
        // The bounds are seeded so the first timestamp sets both. For example, timestamps 30, 10
        // and 20 give a minimum of 10 and a maximum of 30.
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = 0L;
        for (int i = 0; i < itemsArray.length(); i++) {
            try {
                JSONObject itemJson = itemsArray.getJSONObject(i);
                ProductItem item = new ProductItem();
                item.productId = itemJson.getString("id");
                item.photoUrl = itemJson.getString("imageUrlForIphone");
                item.originalPrice = itemJson.getString("price");
                item.name = itemJson.getString("name");
                item.udcFavorite = itemJson.optInt("favorite");
                item.soldout = itemJson.optInt("soldout");
                long tempTimestamp = itemJson.getLong("timestamp");
                if (tempTimestamp < minTimestamp) {
                    minTimestamp = tempTimestamp;
                }
                // Because max starts at 0, negative timestamps never raise it.
                if (tempTimestamp >= maxTimestamp) {
                    maxTimestamp = tempTimestamp;
                }
                
                if(itemJson.has("selfPreference")){
                    JSONObject preferenceJson = itemJson.getJSONObject("selfPreference");
                    Preference2 preference = new Preference2();
                    item.preference = preference;
                    // freeMail and preferencePrice are required (getBoolean and getString), while
                    // the other preference fields use opt reads. A missing freeMail drops the
                    // item.
                    preference.freeMail = preferenceJson.getBoolean("freeMail");
                    preference.price = preferenceJson.getString("preferencePrice");
                    preference.remainTime = preferenceJson.optLong("remainTime");
                    preference.discount = preferenceJson.optString("discount");
                    preference.remainStartTime = preferenceJson.optLong("remainStartTime");
                    preference.dateType = preferenceJson.optInt("dateType");
                    preference.startTime = preferenceJson.optString("startTime");
                }
                if(itemJson.has("shop")){
                    ShopInfo info = new ShopInfo();
                    item.shopInfo = info;
                    JSONObject shopJson = itemJson.getJSONObject("shop");
                    // shop_type feeds both the mall code from MallHelper and platformName. isSelf
                    // counts as true only when it equals 1.
                    info.shopType = MallHelper.getMallCode(shopJson.getString("shop_type"));
                    info.platformLogo = shopJson.getString("platformLogo");
                    info.platformName = shopJson.getString("shop_type");
                    info.platformSmallLogo = shopJson.getString("third_platform_small_logo");
                    info.services = shopJson.getString("shopService");
                    info.shopGrade  = shopJson.getInt("grade");
                    info.self  = shopJson.getInt("isSelf") == 1;
                }
                item.requestId = reqId;
                itemArray.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The bounds are written after each item, so an empty items array leaves out at its
            // field defaults of 0, not at Long.MAX_VALUE.
            out.minTimestamp = minTimestamp;
            out.maxTimestamp = maxTimestamp;
        }
        return itemArray;
    }
    
    public static class PreferenceCategory implements Serializable {
        public String appId;
        public String name;
        public int showStyle;
    }


    /**
     * categories stays null when the reply has no "categories" key.
     */
    public static class PreferenceResult implements Serializable {
        public ArrayList<ProductItem> products;
        public long minTimestamp;
        public long maxTimestamp;
        public List<PreferenceCategory> categories;
    }
}
