/*
 * Fetches outfit pairings from the clothesPairUp endpoint and turns the JSON reply into a
 * ClothesPairResult. parseResponse reads each entry of the "result" array into a ClothesPair,
 * together with that entry's list of ProductItem objects. It also tracks the smallest pairing
 * timestamp and exposes it as minTimestamp. A missing "result" or "items" array makes getJSONArray
 * throw, and the exception leaves parseResponse, since the method declares throws Exception.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.ProductItem;

public class ClothesPairRequest extends BaseRequest {

    public ClothesPairRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "clothesPairUp.do";
    }

    @Override
    public Object parseResponse(Object src) throws Exception {
        ClothesPairResult result = new ClothesPairResult();
        JSONObject root = (JSONObject) src;
        JSONArray array = root.getJSONArray("result");
        List<ClothesPair> clothesPairs = new ArrayList<ClothesPair>();
        result.pairs = clothesPairs;
        // Seeded with Long.MAX_VALUE so the first entry always replaces it. result.minTimestamp is
        // written only inside the loop, so an empty array leaves it at its default of 0.
        long minTimestamp = Long.MAX_VALUE;
        for (int i = 0; i < array.length(); i++) {
            JSONObject clothesPairJson = array.getJSONObject(i);
            ClothesPair clothesPair = new ClothesPair();
            clothesPair.imgUrl = clothesPairJson.optString("imgUrl");
            clothesPair.originalImgUrl = clothesPairJson.optString("original_imgUrl");
            clothesPair.title = clothesPairJson.optString("title");
            clothesPair.imageRatio = clothesPairJson.optDouble("image_ratio");
            // The server value is multiplied by 1000, so 1500 becomes 1500000. A missing key gives
            // optLong's 0, which then becomes the minimum.
            clothesPair.timeStamp = clothesPairJson.optLong("timeStamp") * 1000L;
            // 图片比例统一使用1
            clothesPair.imageRatio = 1D;

            List<ProductItem> products = new ArrayList<ProductItem>();
            // Unlike the opt reads above, getJSONArray throws when an entry has no "items" array,
            // and that aborts the whole parse.
            JSONArray productsJson = clothesPairJson.getJSONArray("items");
            for (int j = 0 ; j < productsJson.length(); j++ ) {
                ProductItem item = new ProductItem();
                item.productId = productsJson.getJSONObject(j).optString("id");
                item.photoUrl = productsJson.getJSONObject(j).optString("imgUrl");
                item.originalPrice = productsJson.getJSONObject(j).optString("price");
                item.requestId = productsJson.getJSONObject(j).optString("reqID");
                products.add(item);
            }
            clothesPair.items = products;

            clothesPairs.add(clothesPair);
            if (clothesPair.timeStamp < minTimestamp) {
                minTimestamp = clothesPair.timeStamp;
            }
            result.minTimestamp = minTimestamp;
        }
        return result;
    }

    public static class ClothesPairResult {
        public List<ClothesPair> pairs;
        public long minTimestamp = 0L;
    }
    
    /**
     * Implements Serializable, so Java serialization of a pairing also needs every ProductItem in
     * items to be serializable.
     */
    public static class ClothesPair implements Serializable {
        public String imgUrl;
        public String originalImgUrl;
        public long timeStamp;
        public double imageRatio = 1D;
        public List<ProductItem> items;
        public String title;
    }
}
