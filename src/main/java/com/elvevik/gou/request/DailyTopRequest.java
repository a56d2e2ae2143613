/*
 * Fetches the daily top list from dailyTop.do and flattens it: each group in result.datas
 * contributes one DailyTopItem per entry of its items array, stamped with the group's date, update
 * tip, latest update time and the response's reqID. An optional categories section becomes a list
 * of app id and name pairs. DailyTopItem also has a fromJson and toJson pair for storing one item
 * as a JSON string, using its own key names rather than the server's.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.gou.config.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyTopRequest extends BaseRequest{

    public DailyTopRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }
    
    /**
     * Always returns a DailyTopData, never null: items starts as an empty list and categories
     * stays null unless the "categories" key exists. An exception stops parsing, prints its trace
     * and returns whatever items were already added.
     */
    @Override
    public Object parseResponse(Object result) {
        DailyTopData data = new DailyTopData();
        List<DailyTopItem> items = new ArrayList<DailyTopItem>();
        data.items = items;
        try {
            JSONObject jo = (JSONObject) result;
            // A null response yields an empty item list and no categories.
            if(jo != null) {
                JSONObject jsonObject = jo.getJSONObject("result");
                JSONArray array = jsonObject.getJSONArray("datas");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonGroup = array.getJSONObject(i);
                    JSONArray jsonItems = jsonGroup.getJSONArray("items");
                    // Group-level fields are copied into every item of the group, so items from
                    // one group share date, time tip and lastModify.
                    for (int j = 0; j < jsonItems.length(); j++) {
                        DailyTopItem item = new DailyTopItem();
                        item.date = jsonGroup.getString("date");
                        item.time = jsonGroup.getString("updateTimeTip");
                        item.photoUrl = jsonItems.getJSONObject(j).getString("imageUrlForIphone");
                        item.productId = jsonItems.getJSONObject(j).getString("id");
                        item.favoriteCount = jsonItems.getJSONObject(j).getInt("favoriteAmount");
                        // groupName is the date, so all items of one day share one group name.
                        item.groupName = item.date;
                        // index is the 1-based position within its own group and restarts per
                        // group: the third item of the second group gets 3, not an overall count.
                        item.index = j+1;
                        item.lastModify = jsonGroup.getLong("latestUpdateTime");
                        // reqID comes from the top-level result object, so every item of one
                        // response carries the same value.
                        item.reqId = jsonObject.getString("reqID");
                        items.add(item);
                    }
                }
                //parse categories
                if(jsonObject.has("categories")){
                    ArrayList<DailyTopCategory> categories = new ArrayList<DailyTopRequest.DailyTopCategory>();
                    JSONObject jsonCategories = jsonObject.getJSONObject("categories");
                    // The key is read with the spelling "subCateories" as written here.
                    JSONArray subCategories = jsonCategories.getJSONArray("subCateories");
                    for (int i = 0; i < subCategories.length(); i++) {
                        DailyTopCategory category = new DailyTopCategory();
                        category.appId = subCategories.getJSONObject(i).getString("combine_app_id");
                        category.appName = subCategories.getJSONObject(i).getString("original_app_name");
                        categories.add(category);
                    }
                    // Assigned only after the loop finishes, so a failure inside it leaves
                    // categories null while keeping all parsed items.
                    data.categories = categories;
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    

    @Override
    protected String getUrl() {
        // apiHost is joined directly to the endpoint name, so it has to end where a path segment
        // can follow.
        return ServerUrls.apiHost+"dailyTop.do";
    }

    /**
     * parseResponse never fills shopName, shopUrl or sumAppName; they are set only through
     * fromJson.
     */
    public static class DailyTopItem implements Serializable {
        public String date;
        public String time;
        public int favoriteCount;
        public String photoUrl;
        public String productId;
        public String groupName;
        public String shopName;
        public String shopUrl;
        public String sumAppName;
        public int index;
        public long lastModify;
        public String reqId;
        
        /**
         * Returns null for null or empty content or for text that is not a JSON object; otherwise
         * each key is copied only when present and non-null, leaving null or 0 defaults. Keys such
         * as "favcount", "productID" and "reqid" match those written by toJson, not the server's.
         */
        public static DailyTopItem fromJson(String content) {
            DailyTopItem item = null;
            try {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject object = new JSONObject(content);
                    item = new DailyTopItem();
                    if (!object.isNull("date")) {
                        item.date = object.getString("date");
                    }
                    if (!object.isNull("time")) {
                        item.time = object.getString("time");
                    }
                    if (!object.isNull("favcount")) {
                        item.favoriteCount = object.getInt("favcount");
                    }
                    if (!object.isNull("photoUrl")) {
                        item.photoUrl = object.getString("photoUrl");
                    }
                    if (!object.isNull("productID")) {
                        item.productId = object.getString("productID");
                    }  
                    if (!object.isNull("groupName")) {
                        item.groupName = object.getString("groupName");
                    }  
                    if (!object.isNull("shopName")) {
                        item.shopName = object.getString("shopName");
                    }  
                    if (!object.isNull("shopUrl")) {
                        item.shopUrl = object.getString("shopUrl");
                    }  
                    if (!object.isNull("sumAppName")) {
                        item.sumAppName = object.getString("sumAppName");
                    }  
                    if (!object.isNull("index")) {
                        item.index = object.getInt("index");
                    }  
                    if (!object.isNull("lastModify")) {
                        item.lastModify = object.getLong("lastModify");
                    }  
                    if (!object.isNull("reqid")) {
                        item.reqId = object.getString("reqid");
                    }
                }
            } catch (Exception e) {
            }
            // item is created before the keys are read, so if a getter throws midway the partly
            // filled item is still returned; only unparsable content gives null.
            return item;
        }

        /**
         * Writes the same keys fromJson reads, so fromJson(toJson()) rebuilds the item; org.json
         * drops keys whose value is null, and fromJson then leaves those fields null. On failure
         * it returns an empty string, which fromJson turns into null.
         */
        public String toJson() {
            String res = "";
            try {
                JSONObject object = new JSONObject();
                object.put("date", date);
                object.put("time", time);
                object.put("favcount", favoriteCount);
                object.put("photoUrl", photoUrl);
                object.put("productID", productId);
                object.put("groupName", groupName);
                object.put("shopName", shopName);
                object.put("shopUrl", shopUrl);
                object.put("sumAppName", sumAppName);
                object.put("index", index);
                object.put("lastModify", lastModify);
                object.put("reqid", reqId);
                res = object.toString();
            } catch (Exception e) {
            }
            return res;
        }
        
    }
    
    /**
     * One app id and name pair from the response's subcategory list.
     */
    public static class DailyTopCategory implements Serializable {
        public String appId;
        public String appName;
    }
    
    /**
     * Result of parseResponse; categories is null when the response had none.
     */
    public static class DailyTopData implements Serializable {
        public List<DailyTopItem> items;
        public List<DailyTopCategory> categories;
    }

}
