/*
 * Fetches recommended items from queryRecommendItems into a RecommendResult holding products,
 * timestamp bounds and optional categories. A missing result, items, reqID or category field
 * throws out of parseResponse, which declares throws Exception. parseProducts skips entries whose
 * type is "cluster", drops items that fail a JSON read, and sets the bounds on out once after the
 * loop.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.ProductItem;

public class QueryRecommendItemsRequest extends BaseRequest {

    public QueryRecommendItemsRequest(Context context, Map<String, String> params,  Message message) {
        super(context, params, message);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "queryRecommendItems.do";
    }

    @Override
    public Object parseResponse(Object src) throws Exception {
        JSONObject root = (JSONObject) src;
        RecommendResult result = new RecommendResult();
        JSONObject dataJson = root.getJSONObject("result");
        JSONArray itemsArray = dataJson.getJSONArray("items");
        // The top-level reqID is only a fallback; each item's own reqID takes precedence in
        // parseProducts.
        result.products = parseProducts(itemsArray, result, dataJson.getString("reqID"));
        if (dataJson.has("categories")) {
            ArrayList<RecommendCategory> categories = new ArrayList<RecommendCategory>();
            JSONArray categoryArray = dataJson.getJSONObject("categories").getJSONArray("subCateories");
            for (int i = 0; i < categoryArray.length(); i++) {
                RecommendCategory category = new RecommendCategory();
                category.appId = categoryArray.getJSONObject(i).getString("combine_app_id");
                category.name = categoryArray.getJSONObject(i).getString("original_app_name");
                categories.add(category);
            }
            result.categories = categories;
        }
        return result;
    }

    private ArrayList<ProductItem> parseProducts(JSONArray itemsArray, RecommendResult out, String reqId) throws Exception {
        ArrayList<ProductItem> itemArray = new ArrayList<ProductItem>();
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = 0L;
        for (int i = 0; i < itemsArray.length(); i++) {
            try {
                JSONObject itemJson = itemsArray.getJSONObject(i);
                // Cluster entries are skipped entirely and do not count toward the timestamp
                // bounds.
                if (!"cluster".equals(itemJson.optString("type"))) {
                    ProductItem item = new ProductItem();
                    item.productId = itemJson.getString("id");
                    item.photoUrl = itemJson.getString("imageUrlForIphone");
                    item.imgRatio = itemJson.getDouble("imgRatio");
                    item.originalPrice = itemJson.getString("price");
                    item.timestamp = itemJson.getLong("timestamp");
                    String serverReqId = itemJson.getString("reqID");
                    // For example, an item reqID of "" falls back to the top-level id. A missing
                    // key throws, and only that item is skipped.
                    item.requestId = TextUtils.isEmpty(serverReqId) ? reqId : serverReqId;
                    long tempTimestamp = itemJson.getLong("timestamp");
                    if (tempTimestamp < minTimestamp) {
                        minTimestamp = tempTimestamp;
                    }
                    if (tempTimestamp >= maxTimestamp) {
                        maxTimestamp = tempTimestamp;
                    }

                    itemArray.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Written once after the loop. An empty list or one holding only clusters leaves min at
        // Long.MAX_VALUE and max at 0, so check products before trusting the bounds.
        out.minTimestamp = minTimestamp;
        out.maxTimestamp = maxTimestamp;
        return itemArray;
    }

    /**
     * categories stays null when the reply has no "categories" key.
     */
    public static class RecommendResult {
        public ArrayList<ProductItem> products;
        public long minTimestamp;
        public long maxTimestamp;
        public ArrayList<RecommendCategory> categories;
    }
    
    public static class RecommendCategory  implements Serializable{
        public String appId;
        public String name;
    }

}
