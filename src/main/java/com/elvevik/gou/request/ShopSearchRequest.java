/*
 * Parses a shop search response from searchShop.do into a list of ShopSearchItem. parseResponse
 * pulls the result.shop array and passes it to parseShops, which reads every field with a default
 * so that absent keys never fail a shop. Any top-level failure, such as a missing result or shop
 * key, is printed and makes the return value null. Callers must therefore treat null as a failed
 * search, distinct from an empty list.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.MallHelper;

public class ShopSearchRequest extends BaseRequest {

    public ShopSearchRequest(Context context, Map<String, String> params, Message callback) {
        super(context, params, callback);
    }

    /**
     * Each field falls back to an empty string or 0 when missing. Only an array entry that is not
     * an object throws, and that entry alone is skipped.
     */
    private ArrayList<ShopSearchItem> parseShops(JSONArray shops) {
        ArrayList<ShopSearchItem> list = new ArrayList<ShopSearchItem>();
        for (int i = 0; i < shops.length(); i++) {
            try {
                JSONObject shop = shops.getJSONObject(i);
                ShopSearchItem shopItem = new ShopSearchItem();
                shopItem.shopId = shop.optString("appName", "");
                shopItem.shopGrade = shop.optInt("shopGrade", 0);
                shopItem.shopService = shop.optString("shopService", "");
                shopItem.entranceName = shop.optString("entranceName", "");
                shopItem.photoUrl = shop.optString("imgUrl", "");
                // A missing shop_type is passed to MallHelper.getMallCode as an empty string.
                shopItem.shopType = MallHelper.getMallCode(shop.optString("shop_type", ""));
                shopItem.platformLogo = shop.optString("platformLogo", "");
                shopItem.thirdPlatform = shop.optString("third_platform", "");
                // Only an isSelf of 1 gives true; a missing value defaults to 0 and gives false.
                shopItem.self = shop.optInt("isSelf", 0) == 1 ? true : false;
                list.add(shopItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public Object parseResponse(Object response) {
        ArrayList<ShopSearchItem> shopSearchItems = null;
        try {
            JSONObject json = (JSONObject) response;
            JSONObject result = json.getJSONObject("result");
            JSONArray shopItems = result.getJSONArray("shop");
            shopSearchItems = new ArrayList<ShopSearchItem>(shopItems.length());
            shopSearchItems = parseShops(shopItems);
        } catch (Exception e) {
            e.printStackTrace();
            shopSearchItems = null;
        }
        return shopSearchItems;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "searchShop.do";
    }

    /**
     * shopRef is not filled by the parser and starts as null.
     */
    public static class ShopSearchItem {
        public String shopId;
        public int shopGrade;
        public String shopService;
        public String entranceName;
        public String photoUrl;
        public int shopType;
        public String platformLogo;
        public String thirdPlatform;
        public boolean self;
        public String shopRef = null;

        @Override
        public String toString() {
            String jsonString = "";
            try {
                JSONObject json = new JSONObject();
                json.put("shopID", shopId);
                json.put("photoUrl", photoUrl);
                json.put("shopName", entranceName);
                json.put("shopGrade", shopGrade);
                jsonString = json.toString();
            } catch (Exception e) {
            }
            return jsonString;
        }
    }
}
