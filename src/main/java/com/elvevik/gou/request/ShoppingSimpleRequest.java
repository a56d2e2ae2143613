/*
 * Parses a product page into a ShoppingSimpleResult: one ProductItem per entry of result.items,
 * plus the timestamps of the first and last entries. Any missing required key throws out of
 * parseResponse to the caller instead of being logged.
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
import org.json.JSONObject;

public class ShoppingSimpleRequest extends BaseRequest {

	public ShoppingSimpleRequest(Context context, Map<String, String> params,
			Message responseMsg) {
		super(context, params, responseMsg);
	}

	public static class ShoppingSimpleResult implements Serializable{
	
		public ArrayList<ProductItem> items;
		/**
		 * The timestamps are taken by position, not by size. For entries with timestamps 300, 200,
		 * 100, firstTimestamp is 300 and lastTimestamp is 100. With one entry both are equal, and
		 * with no entries both stay 0.
		 */
		public long firstTimestamp;
		public long lastTimestamp;
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		ShoppingSimpleResult result = new ShoppingSimpleResult();
		JSONObject jsonResult = ((JSONObject)response).getJSONObject("result");
		// Top-level request id, given to each product that has no reqID of its own.
		String reqId = jsonResult.getString("reqID");
		JSONArray jsonItemArray = jsonResult.getJSONArray("items");
		ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
		
		for(int i=0; i < jsonItemArray.length(); i++){
			JSONObject jsonItem = jsonItemArray.getJSONObject(i);
			ProductItem product = new ProductItem();
			product.productId = jsonItem.getString("id");
			product.photoUrl = jsonItem.getString("imageUrlForIphone");
			product.imgRatio = jsonItem.getDouble("imgRatio");
			product.originalPrice = jsonItem.getString("price");
			product.outOfStock = jsonItem.optBoolean("isPreference");
			product.timestamp = jsonItem.getLong("timestamp");
			product.outOfStock = jsonItem.optBoolean("isPreference");
			
			// A discounted item gets a Preference2 whose price is the same price value stored in
			// originalPrice, and its discount text is copied onto the product.
			if (jsonItem.optBoolean("is_discount")) {
				Preference2 pref = new Preference2();
				pref.price = jsonItem.optString("price");
				product.preference = pref;
				product.discount = jsonItem.optString("discount");
			}
			
			long timestamp = jsonItem.getLong("timestamp");
			if (i == 0) {
				result.firstTimestamp = timestamp;
			}
			if (i == jsonItemArray.length() - 1) {
				result.lastTimestamp= timestamp;
			}
			// An absent or empty per-item reqID falls back to the top-level one read above.
			String itemReqId = jsonItem.optString("reqID");
			if (TextUtils.isEmpty(itemReqId)) {
				itemReqId = reqId;
			}
			product.requestId = itemReqId;
			productList.add(product);
		}
		result.items = productList;
		return result;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "queryIShoppingSimple.do";
	}

}
