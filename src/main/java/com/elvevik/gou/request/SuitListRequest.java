/*
 * Turns a suit list reply into a SuitListResult. Each "list" entry becomes a ProductSummary built
 * from suitID, updateTime and the JSON held as a string in baseInfo, and minId tracks the smallest
 * entry id. isEnabled returns false. A missing "result" or "list" throws out of parseResponse.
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

import com.elvevik.gou.filter.ProductWrapper;

public class SuitListRequest extends BaseRequest {

    public SuitListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String getUrl() {
        return "http://mall.example/advertise/transfer";
    }

    @Override 
    public boolean isEnabled() {
        return false;
    }
    
    @Override
    public Object parseResponse(Object src) throws Exception {
        SuitListResult result = new SuitListResult();
        JSONObject root = (JSONObject) src;
        JSONObject resultJson = root.getJSONObject("result");
        List<ProductWrapper.ProductSummary> summaries = new ArrayList<ProductWrapper.ProductSummary>();
        JSONArray suitsJson = resultJson.getJSONArray("list");
        long minId = Long.MAX_VALUE;
        for (int i = 0; i < suitsJson.length(); i++) {
            ProductWrapper.ProductSummary summary = new ProductWrapper.ProductSummary();
            JSONObject suitJson = suitsJson.getJSONObject(i);
            summary.title = suitJson.optString("suitID");
            summary.updatedAt = suitJson.optLong("updateTime");
            // An entry with an empty baseInfo is not added, but its id still counts toward minId.
            // A malformed baseInfo jumps to the empty catch before the id is read, so that entry
            // affects neither list.
            try {
                String baseInfo = suitJson.optString("baseInfo");
                if (!TextUtils.isEmpty(baseInfo)) {
                    // baseInfo arrives as a string, so it is parsed as JSON a second time here.
                    JSONObject baseInfoJson = new JSONObject(baseInfo);
                    summary.price = baseInfoJson.optDouble("imgRadio");
                    summary.category = baseInfoJson.optString("picUrl");
                    summary.shopName = baseInfoJson.optString("snapUrl");
                    summary.imageUrl = baseInfoJson.optString("description");
                    summaries.add(summary);
                }
                long id = suitJson.getLong("id");
                if (id < minId) {
                    minId = id;
                }
            } catch (Exception e) {
                // 跳过无法解析的条目
            }
        }
        result.suits = summaries;
        // An empty list, or one with no readable id, sets minId to Long.MAX_VALUE instead of
        // leaving the field's default of 0.
        result.minId = minId;
        return result;
    }

    public static class SuitListResult {
        public List<ProductWrapper.ProductSummary> suits;
        public long minId = 0L;
    }
}
