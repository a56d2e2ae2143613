/*
 * Fetches street products from getMyStreetProducts and builds a StreetProductsResult with the
 * request id, algorithm number, products and timestamp bounds. A failure reading a top-level field
 * makes parseResponse return null. Within the list, items that fail a JSON read are skipped and
 * entries of type "cluster" are ignored. The only constructor is protected and passes null to
 * BaseRequest.
 */
package com.elvevik.gou.request;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.ProductItem;

public class StreetProductsRequest extends BaseRequest {
    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "getMyStreetProducts.do?";
    }

    @Override
    public Object parseResponse(Object src) {
        StreetProductsResult result = null;
        try {
            JSONObject data = (JSONObject) src;
            JSONObject itemsJson = data.getJSONObject("result");
            result = new StreetProductsResult();
            // reqID, items and algorithm are all required; any one missing makes the result null.
            result.reqId = itemsJson.getString("reqID");
            JSONArray itemsArray = itemsJson.getJSONArray("items");
            result.algorithm = itemsJson.getInt("algorithm");
            result.products = parseProducts(itemsArray, result, result.reqId);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 解析列表
     */
    private ArrayList<ProductItem> parseProducts(JSONArray itemsArray, StreetProductsResult out, String reqId) {
        ArrayList<ProductItem> itemArray = new ArrayList<ProductItem>();
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = 0L;
        for (int i = 0; i < itemsArray.length(); i++) {
            try {
                JSONObject itemJson = itemsArray.getJSONObject(i);
                // Cluster entries are skipped and do not move the bounds.
                if (!"cluster".equals(itemJson.optString("type"))) {
                    ProductItem item = new ProductItem();
                    item.productId = itemJson.getString("id");
                    item.photoUrl = itemJson.getString("imageUrlForIphone");
                    item.imgRatio = itemJson.getDouble("imgRatio");
                    item.originalPrice = itemJson.getString("price");
                    item.timestamp = itemJson.getLong("timestamp");
                    long tempTimestamp = itemJson.getLong("timestamp");
                    if (tempTimestamp < minTimestamp) {
                        minTimestamp = tempTimestamp;
                    }
                    if (tempTimestamp >= maxTimestamp) {
                        maxTimestamp = tempTimestamp;
                    }
                    item.requestId = reqId;
                    itemArray.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The bounds are written after each entry. For example, timestamps 5 and 9 give min 5
            // and max 9; an empty array keeps the defaults of Long.MAX_VALUE and 0.
            out.minTimestamp = minTimestamp;
            out.maxTimestamp = maxTimestamp;
        }
        return itemArray;
    }
    
    /**
     * Protected, so instances are made only from this package or from subclasses.
     */
    protected StreetProductsRequest() {
        super(null);
    }

    public static class StreetProductsResult {
        public ArrayList<ProductItem> products;
        public long minTimestamp = Long.MAX_VALUE;
        public long maxTimestamp = 0L;
        public String reqId = null;
        /**
         * status is never set by parsing and stays 0; algorithm replaces its -1 default only on a
         * successful parse.
         */
        public int status = 0;
        public int algorithm = -1;
    }
    
    public static class StreetCategory implements Serializable{
        public String appId;
        public String name;
        public int showStyle;
    }
}
