/*
 * Parses a category browse or search response from categorySearch.do into a CategorySearchResult.
 * parseResponse reads the result object and takes its reqID, then hands the items array to
 * parseItems. After that it may build a subscription entry and a FilterParams that holds the price
 * range, shop-type choices and category choices. Each product takes the page reqID when it has
 * none of its own. parseItems logs and drops a malformed product, but a missing required key
 * elsewhere throws out of parseResponse.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.filter.FilterParams.PriceRange;
import com.elvevik.gou.filter.FilterParams.ShopType;
import com.elvevik.gou.filter.FilterParams.TaobaoCategory;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.filter.ShopInfo;
import com.elvevik.gou.helper.MallHelper;

/**
 * 分类浏览、搜索
 */
public class CategorySearchRequest extends BaseRequest {

    public CategorySearchRequest(Context context, Map<String, String> params, Message callback) {
        super(context, params, callback);
    }

    /**
     * Converts each JSON product into a ProductItem. The try sits inside the loop, so one bad
     * entry (missing key or wrong type) is logged and skipped while the rest still parse. For
     * example, with 5 entries where the third lacks imgRatio, the returned list holds 4. reqId is
     * the page-level request id used as the fallback.
     */
    private ArrayList<ProductItem> parseItems(JSONArray items, String reqId) {
        ArrayList<ProductItem> outer = new ArrayList<ProductItem>();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                ProductItem babyItem = new ProductItem();
                babyItem.productId = item.getString("id");
                babyItem.photoUrl = item.getString("imageUrlForIphone");
                babyItem.imgRatio = item.getDouble("imgRatio");
                babyItem.originalPrice = item.getString("price");
                babyItem.smallPhotoUrl = item.getString("imgForHalfScreen");
                babyItem.name = item.getString("name");
                babyItem.soldout = item.getInt("soldout");

                // shop is optional, and without it shopInfo is not assigned here. When shop is
                // present, every listed shop key is required, and a missing one drops the whole
                // product.
                if (item.has("shop")) {
                    babyItem.shopInfo = new ShopInfo();
                    JSONObject shop = item.getJSONObject("shop");
                    babyItem.shopInfo.shopType = MallHelper.getMallCode(shop
                            .getString("shop_type"));
                    babyItem.shopInfo.platformLogo = shop.getString("platformLogo");
                    babyItem.shopInfo.platformSmallLogo = shop
                            .getString("third_platform_small_logo");
                    babyItem.shopInfo.services = shop.getString("shopService");
                    babyItem.shopInfo.shopGrade = shop.getInt("grade");
                    // isSelf is an int flag; only the value 1 maps to true, and any other number
                    // gives false.
                    babyItem.shopInfo.self = shop.getInt("isSelf") == 1 ? true : false;
                }

                // optString yields an empty string when reqID is absent, and isEmpty catches that.
                // So an item-level id wins, and the page id passed from parseResponse fills the
                // gap.
                String reqIdTo = item.optString("reqID");
                if (TextUtils.isEmpty(reqIdTo)) {
                    reqIdTo = reqId;
                }
                babyItem.requestId = reqIdTo;
                outer.add(babyItem);
            } catch (JSONException e) {
                log.error("parse search baby result error", e);
            }
        }
        return outer;
    }

    /**
     * Expects response to be the decoded JSONObject. result, reqID and items are required, so if
     * any is absent an exception reaches the caller instead of a partial result.
     */
    @Override
    public Object parseResponse(Object response) throws Exception {
        JSONObject json = (JSONObject) response;
        JSONObject result = json.getJSONObject("result");

        CategorySearchResult bbiq = new CategorySearchResult();
        bbiq.reqId = result.getString("reqID");
        bbiq.items = parseItems(result.getJSONArray("items"), bbiq.reqId);
        // isNull is true both for an absent key and for an explicit JSON null, so subscribe stays
        // null in either case. Once subscribe is present, all listed keys are required.
        if (!result.isNull("subscribe")) {
            bbiq.subscribe = new ConverRequest.ConverItem();
            JSONObject subscribe = result.getJSONObject("subscribe");
            bbiq.subscribe.name = subscribe.getString("hot_entry_name");
            bbiq.subscribe.imgUrl = subscribe.getString("imgurl");
            bbiq.subscribe.entryType = subscribe.getInt("hot_entry_type");
            bbiq.subscribe.entryId = subscribe.getString("hot_entry_id");
            // ConverItem stores these three booleans as ints, 1 for true and 0 for false.
            bbiq.subscribe.editable = subscribe.getBoolean("editable") ? 1 : 0;
            bbiq.subscribe.subscribe = subscribe.getBoolean("subscribe") ? 1 : 0;
            bbiq.subscribe.isNew = subscribe.getBoolean("is_new") ? 1 : 0;
            bbiq.subscribe.entryParam = subscribe.getString("entry_param");
        }

        // parse filters
        if (result.has("filter")) {
            // filter is optional; when it is absent, bbiq.filter is left null.
            FilterParams filter = new FilterParams();

            JSONObject f = result.getJSONObject("filter");
            // parse price range
            PriceRange range = new PriceRange();
            // Prices stay as strings, and a missing key gives an empty string rather than an
            // exception.
            range.maxPrice = f.optString("maxPrice");
            range.minPrice = f.optString("minPrice");
            filter.priceRange = range;

            // mall selection
            List<ShopType> malls = new ArrayList<ShopType>();
            // shop_types is required whenever filter exists.
            JSONArray mallJson = f.getJSONArray("shop_types");
            for (int j = 0; j < mallJson.length(); j++) {
                JSONObject obj = mallJson.getJSONObject(j);
                ShopType mall = new ShopType();
                mall.value = obj.optString("shop_type");
                mall.label = obj.optString("third_platform_logo");
                mall.sortOrder = obj.optInt("num");
                mall.checked = obj.optBoolean("checked");
                // Only shop types with a positive num are kept. A num of 0, or a missing num
                // (optInt gives 0), hides that option; for example, nums 3, 0, 1 keep the first
                // and third entries.
                if (mall.sortOrder > 0) {
                    malls.add(mall);
                }
            }
            filter.shopTypes = malls;

            // category selection
            List<TaobaoCategory> categorySelection = new ArrayList<TaobaoCategory>();
            // Unlike shop types, every category entry is kept regardless of num, and checked marks
            // the current selection.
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
            bbiq.filter = filter;
        }

        return bbiq;
    }

    @Override
    protected String getUrl() {
        // Appends the endpoint path to the configured API host.
        return ServerUrls.apiHost + "categorySearch.do";
    }

    /**
     * Value returned by parseResponse. items is always set, while filter and subscribe are set
     * only when the response carries them.
     */
    public static class CategorySearchResult {
        /** 搜索页面的ReqID */
        public String reqId = null;
        public List<ProductItem> items;
        public FilterParams filter;
        /** 订阅信息 */
        public ConverRequest.ConverItem subscribe = null;
    }
}
