/*
 * Parses a shop detail response from queryIShoppingSimple.do into a ShopDetailResult. The result
 * holds the shop profile, counters, service ratings, seller notice, an optional category filter
 * and the shop's product list. parseResponse reads the shop object first, then the page reqID,
 * refer and filter, and finally the items, recording the first and last item timestamps. Unlike
 * the category search parser, a malformed product or a missing required key throws out of
 * parseResponse, so one bad entry fails the whole response. getSelectedCategoryId later reads the
 * parsed filter to report the checked category.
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
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.filter.FilterParams.TaobaoCategory;
import com.elvevik.gou.filter.Preference2;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.MallHelper;

public class ShopDetailRequest extends BaseRequest {

    public ShopDetailRequest(Context context, Map<String, String> params, Message callback) {
        super(context, params, callback);
    }

    @Override
    public Object parseResponse(Object response) throws Exception {
        ShopDetailResult result = new ShopDetailResult();
        JSONObject json = (JSONObject) response;
        JSONObject jso = json.getJSONObject("result");
        JSONObject jsoShop = jso.getJSONObject("shop");

        result.entranceName = jsoShop.getString("entranceName");
        result.imgUrl = jsoShop.getString("imgUrl");
        result.shopService = jsoShop.getString("shopservice");
        result.sellerLocus = jsoShop.getString("sellerLocus");
        result.description = jsoShop.getString("description");
        result.thirdPlatformSmallLogo = jsoShop.getString("third_platform_small_logo");
        result.shopType = MallHelper.getMallCode(jsoShop.getString("shop_type"));
        result.thirdPlatform = jsoShop.getString("third_platform");
        // optInt with a default of 0 makes a missing isSelf count as false instead of throwing,
        // unlike the shop fields read with getString.
        result.self = jsoShop.optInt("isSelf", 0) == 1;
        result.isFavorite = jsoShop.optBoolean("is_favorite");

        // Counts arrive as strings, for example "128" gives 128. An empty string leaves the field
        // at 0, but non-numeric text makes Long.parseLong throw NumberFormatException out of
        // parseResponse.
        String productAmount = jsoShop.getString("productAmount");
        if (!TextUtils.isEmpty(productAmount)) {
            result.productAmount = Long.parseLong(productAmount);
        }

        String favoriteAmount = jsoShop.getString("favoriteAmount");
        if (!TextUtils.isEmpty(favoriteAmount)) {
            result.favoriteAmount = Long.parseLong(favoriteAmount);
        }

        String udcFavorite = jsoShop.getString("udcFavorite");
        if (!TextUtils.isEmpty(udcFavorite)) {
            result.udcFavorite = Long.parseLong(udcFavorite);
        }

        // rate keeps its default "0" when the server sends an empty string.
        String rate = jsoShop.getString("rate");
        if (!TextUtils.isEmpty(rate)) {
            result.rate = rate;
        }

        // The emptiness check uses the string form, then getInt reads the same key again and also
        // accepts a numeric string such as "4". An empty value leaves shopGrade at 0.
        String shopGrade = jsoShop.getString("shopgrade");
        if (!TextUtils.isEmpty(shopGrade)) {
            result.shopGrade = jsoShop.getInt("shopgrade");
        }

        // services is always a list, empty when the key is absent, so callers need no null check.
        result.services = new ArrayList<ShopServiceRating>();
        if (jsoShop.has("service")) {
            JSONArray services = jsoShop.getJSONArray("service");
            for (int i = 0; i < services.length(); i++) {
                JSONObject j = services.getJSONObject(i);
                ShopServiceRating item = new ShopServiceRating();

                item.name = j.getString("name");
                item.rate = j.getString("rate_value");
                item.score = j.getString("score_value");
                // Ratings with an empty rate_value are dropped, so the list can be shorter than
                // the JSON array.
                if (!TextUtils.isEmpty(item.rate)) {
                    result.services.add(item);
                }
            }
        }

        // sellerDef is required, including a numeric timeStamp.
        JSONObject jsoDef = jsoShop.getJSONObject("sellerDef");
        ShopNoticeInfo notice = new ShopNoticeInfo();
        notice.notice = jsoDef.getString("notice");
        notice.timeStamp = jsoDef.getLong("timeStamp");
        result.sellerDef = notice;

        // Page-level request id, used below as the fallback for items that lack their own reqID.
        String reqId = jso.getString("reqID");
        // refer keeps its empty-string default when the key is absent.
        if (jso.has("refer")) {
            result.refer = jso.getString("refer");
        }

        // parse filters
        if (jso.has("filter")) {
            // Only the category list is filled here, unlike the category search filter, which also
            // reads prices and shop types.
            FilterParams filter = new FilterParams();

            JSONObject f = jso.getJSONObject("filter");

            // category selection
            List<TaobaoCategory> categorySelection = new ArrayList<TaobaoCategory>();
            JSONArray categories = f.getJSONArray("taobao_category_ids");
            for (int j = 0; j < categories.length(); j++) {
                JSONObject obj = categories.getJSONObject(j);
                TaobaoCategory category = new TaobaoCategory();
                category.name = obj.optString("name");
                category.taobaoId = obj.optString("taobao_category_id");
                category.level = obj.optInt("num");
                category.selected = obj.optBoolean("checked");
                categorySelection.add(category);
            }
            filter.taobaoCategories = categorySelection;
            result.filter = filter;
        }

        ArrayList<ProductItem> outer = new ArrayList<ProductItem>();
        JSONArray items = jso.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ProductItem babyItem = new ProductItem();
            babyItem.productId = item.getString("id");
            babyItem.photoUrl = item.getString("imageUrlForIphone");
            babyItem.imgRatio = item.getDouble("imgRatio");
            babyItem.originalPrice = item.getString("pricemsrp");
            babyItem.outOfStock = item.optBoolean("isPreference");
            babyItem.timestamp = item.getLong("timestamp");

            // parse preference
            babyItem.outOfStock = item.optBoolean("isPreference");
            // A discounted item gets a Preference2 carrying the sale price and a discount string,
            // while originalPrice holds pricemsrp. Non-discounted items leave preference
            // unassigned.
            boolean isDiscount = item.optBoolean("is_discount");
            if (isDiscount) {
                Preference2 pref = new Preference2();
                pref.price = item.optString("price");
                babyItem.preference = pref;
                babyItem.discount = item.optString("discount");
            }

            // Items are read in array order, so firstTime comes from the first entry and lastTime
            // from the last. With a single item both equal its timestamp, and with no items both
            // stay 0.
            long timestamp = item.getLong("timestamp");
            if (i == 0)
                result.firstTime = timestamp;
            if (i == items.length() - 1)
                result.lastTime = timestamp;

            String reqIdTo = item.optString("reqID");
            if (TextUtils.isEmpty(reqIdTo)) {
                reqIdTo = reqId;
            }
            babyItem.requestId = reqIdTo;

            outer.add(babyItem);
        }
        result.items = outer;

        return result;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "queryIShoppingSimple.do";
    }

    /**
     * Value returned by parseResponse. services and items are always set after parsing, while
     * filter is set only when the response has one.
     */
    public static class ShopDetailResult {
        public String entranceName;
        public String rate = "0";
        public String sellerLocus;
        public String description;
        public int shopGrade;
        public String imgUrl;
        public String shopService;
        public int shopType;
        public String thirdPlatformSmallLogo;
        public String thirdPlatform;
        public long productAmount;
        public long favoriteAmount;
        public long udcFavorite;
        public boolean isFavorite;
        public ShopNoticeInfo sellerDef;

        /**
         * Total favorites is favoriteAmount plus udcFavorite; for example, 120 and 5 give 125.
         */
        public long getTotalFavorites() {
            return favoriteAmount + udcFavorite;
        }

        public ArrayList<ProductItem> items;
        public long lastTime;
        public long firstTime;

        public List<ShopServiceRating> services;
        public String refer = "";

        public boolean self;
        public FilterParams filter;

        /**
         * Returns the id of the first category marked selected, or null when none is checked or
         * the list is null. Callers must only use this after a filter was parsed, because filter
         * is read without a null check.
         */
        public String getSelectedCategoryId() {
            List<TaobaoCategory> list = filter.taobaoCategories;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).selected) {
                        return list.get(i).taobaoId;
                    }
                }
            }
            return null;
        }
    }

    /**
     * One service rating row. The defaults of an empty name and "0" hold only until parseResponse
     * overwrites all three fields.
     */
    public static class ShopServiceRating {
        public String name = "";
        public String rate = "0";
        public String score = "0";
    }

    /**
     * Seller notice text and its timestamp, as given by sellerDef.
     */
    public static class ShopNoticeInfo {
        public String notice;
        public long timeStamp;
    }
}
