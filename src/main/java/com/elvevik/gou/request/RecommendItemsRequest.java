/*
 * Fetches recommended products and turns the JSON reply into a RecommendItemsResult. parseResponse
 * hands the "items" array and the reply-level reqID to parseItems, which builds ProductItems and
 * records the timestamp range on the same result object; it then reads the optional category list
 * and display style. Errors other than a per-item JSONException propagate to the caller.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.Preference2;
import com.elvevik.gou.filter.ProductItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendItemsRequest extends BaseRequest{

	public static class RecommendItemsResult{
		public ArrayList<ProductItem> items;
		public long minTimestamp;
		public long maxTimestamp;
		public ArrayList<RecommendCategory> categories;
		/**
		 * Used when the reply has no show_style.
		 */
		public int showStyle = 3;
	}
	
	public static class RecommendCategory implements Serializable{
	    public String combineAppId;
	    public String originalAppName;
	}
	
	public RecommendItemsRequest(Context context, Map<String, String> params, Message msg) {
		super(context, params, msg);
	}
	
	/**
	 * Items of type "cluster" are skipped, and an item with a missing or mistyped field is dropped
	 * on its JSONException without stopping the loop. With no usable items, minTimestamp stays
	 * Long.MAX_VALUE and maxTimestamp stays 0.
	 */
	private ArrayList<ProductItem> parseItems(JSONArray items, RecommendItemsResult result, String reqId) throws Exception{
		ArrayList<ProductItem> recommendItems = new ArrayList<ProductItem>();
		long minTime = Long.MAX_VALUE;
		long maxTime = 0;
		for (int i = 0; i < items.length(); i++) {
			try {
				JSONObject j = items.getJSONObject(i);
				ProductItem item = new ProductItem();
				String type = j.optString("type");
				if ("cluster".equals(type)) {
					continue;
				}
				item.productId = j.getString("id");
				item.photoUrl = (j.getString("imageUrlForIphone"));
				item.imgRatio = (j.getDouble("imgRatio"));
				item.originalPrice = j.getString("price");
				item.name = (j.getString("name"));
				item.timestamp = j.getLong("timestamp");
				
				JSONObject selfPreference = j.getJSONObject("selfPreference");
                // An empty selfPreference object leaves item.preference null; a missing one drops
                // the item.
                if (selfPreference.length() > 0) {
                    Preference2 pre = new Preference2();
                    item.preference = pre;
                    pre.freeMail = selfPreference.getBoolean("freeMail");
                    pre.price = selfPreference.getString("preferencePrice");
                }
				
				// Timestamps 5, 3, 9 give min 3 and max 9. The range is updated before reqID is
				// read, so an item dropped for a missing reqID still counts toward it.
				long ts = j.getLong("timestamp");
				if(ts<minTime){
					minTime = ts;
				}
				if(ts>=maxTime){
					maxTime = ts;
				}
				String reId = j.getString("reqID");
				// An empty per-item reqID falls back to the reply-level one.
				if(TextUtils.isEmpty(reId)){
					reId = reqId;
				}
				item.requestId = reId;
				recommendItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		result.minTimestamp = minTime;
		result.maxTimestamp = maxTime;
		return recommendItems;
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		RecommendItemsResult result = new RecommendItemsResult();
		JSONObject resJson = ((JSONObject)response).getJSONObject("result");
		result.items = parseItems(resJson.getJSONArray("items"), result, resJson.getString("reqID"));
		// categories is optional; when absent, result.categories stays null and showStyle keeps 3.
		if(resJson.has("categories")){
			ArrayList<RecommendCategory> recommendCategories = new ArrayList<RecommendCategory>();
			JSONObject catesJson = resJson.getJSONObject("categories");
			JSONArray cateArray = catesJson.getJSONArray("subCateories");
			for(int i=0;i<cateArray.length();i++){
			    RecommendCategory category = new RecommendCategory();
				category.combineAppId = cateArray.getJSONObject(i).getString("combine_app_id");
				category.originalAppName = cateArray.getJSONObject(i).getString("original_app_name");
				recommendCategories.add(category);
			}
			result.categories = recommendCategories;
			if(catesJson.has("show_style")){
				result.showStyle = catesJson.getInt("show_style");
			}
		}
		return result;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "queryRecommendItems.do?";
	}

}
