/*
 * Parses the street product feed into a StreetProductsResult. Entries of type cluster are skipped,
 * and the smallest and largest timestamps among the products kept are recorded. parseResponse
 * reads reqID, items and algorithm, then hands the array to parseProducts, which writes the
 * timestamp bounds directly into the result it receives. Returns null if any of those top-level
 * fields fails to parse.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.ProductItem;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetProductsRequest2 extends BaseRequest {
	public StreetProductsRequest2(Context context,
			Map<String, String> params, Message responseMsg) {
		super(context, params, responseMsg);
	}
	
	public static class StreetProductsResult {
		public ArrayList<ProductItem> products;
		/**
		 * These defaults stay in place when no product is kept, whether the array is empty or
		 * holds only cluster entries, so the minimum can remain Long.MAX_VALUE.
		 */
		public long minTimestamp = Long.MAX_VALUE;
		public long maxTimestamp = 0;
		public String reqId = null;
		public int status = 0;
		public int algorithm = -1;
	}
	
	/**
	 * A JSONException skips only that entry, and the loop goes on. Example: kept timestamps 50,
	 * 20, 80 give a minimum of 20 and a maximum of 80.
	 */
	private ArrayList<ProductItem> parseProducts(JSONArray itemArray, StreetProductsResult result,
			String reqId) {
		ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
		
		long minTimestamp = Long.MAX_VALUE;
		long maxTimestamp = 0;
		
		for(int i = 0; i < itemArray.length(); i++) {
			try {
				JSONObject jsonItem = itemArray.getJSONObject(i);
				// optString gives an empty string when type is absent, so entries without a type
				// are treated as products.
				if ("cluster".equals(jsonItem.optString("type"))) {
					continue;
				}
				ProductItem product = new ProductItem();
				product.productId = jsonItem.getString("id");
				product.photoUrl = jsonItem.getString("imageUrlForIphone");
				product.imgRatio = jsonItem.getDouble("imgRatio");
				product.originalPrice = jsonItem.getString("price");
				product.timestamp = jsonItem.getLong("timestamp");
				long timestamp = jsonItem.getLong("timestamp");
				if (timestamp < minTimestamp) {
					minTimestamp = timestamp;
				}
				if (timestamp >= maxTimestamp) {
					maxTimestamp = timestamp;
				}
				product.requestId = reqId;
				productList.add(product);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The bounds are copied into the result on every pass. A pass that ends in continue
			// skips this copy, but later passes copy the running values, so the final result is
			// the same.
			result.minTimestamp = minTimestamp;
			result.maxTimestamp = maxTimestamp;
		}
		return productList;
	}
	
	@Override
	public Object parseResponse(Object response) {
		try {
			JSONObject rs = ((JSONObject)response).getJSONObject("result");
			StreetProductsResult result = new StreetProductsResult();
			result.reqId = rs.getString("reqID");
			JSONArray jsonItemArray = rs.getJSONArray("items");
			result.algorithm = rs.getInt("algorithm");
			// The top-level reqID is stamped on every product that is kept.
			ArrayList<ProductItem> products = parseProducts(jsonItemArray, result, result.reqId);
			result.products = products;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getMyStreetProducts.do?";
	}
}
