/*
 * Turns the result.data object of a suite response into one SuitInfo: its description, picture and
 * id, then a list of SuitItem entries, each with its own ProductItem list, image and tag. Parsing
 * is one pass of nested loops that keeps server order, and no state is shared between calls.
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

import com.elvevik.gou.filter.ProductItem;

public class SuitRequest extends BaseRequest{

	/**
	 * Returned whole by parseResponse, with items set to a list even when the response array is
	 * empty.
	 */
	public static class SuitInfo implements Serializable{
		public String suitId;
		public String picUrl;
		public String description;
		public List<SuitItem> items;
	}
	
	/**
	 * One entry of the suite, pairing its own image and tag with the products listed under it.
	 */
	public static class SuitItem implements Serializable{
		public List<ProductItem> products;
		public String imageUrl;
		public String tag;
	}
	
	public SuitRequest(Context context, Map<String, String> params, Message msg) {
		super(context, params, msg);
	}

	/**
	 * Uses a fixed absolute URL rather than one built on ServerUrls.API_HOST.
	 */
	@Override
	protected String getUrl() {
		return "http://api.example/advertise/suite";
	}
	
	@Override
	public boolean isEnabled(){
		return false;
	}

	/**
	 * Text fields use optString, so missing ones become empty strings. Only result.data, items and
	 * each item's products are required and throw if absent.
	 */
	@Override
	public Object parseResponse(Object response) throws Exception {
		SuitInfo suit = new SuitInfo();
		JSONObject data = ((JSONObject)response).getJSONObject("result").getJSONObject("data");
		suit.description = data.optString("description");
		suit.picUrl = data.optString("picUrl");
		suit.suitId = data.optString("suitid");
		JSONArray items = data.getJSONArray("items");
		List<SuitItem> suitItems = new ArrayList<SuitItem>();
		// Entries and the products inside each one keep server order.
		for(int j=0;j<items.length(); j++){
			JSONObject item = items.getJSONObject(j);
			SuitItem suitItem = new SuitItem();
			JSONArray products = item.getJSONArray("products");
			List<ProductItem> productItems = new ArrayList<ProductItem>();
			for(int k=0; k<products.length(); k++){
				JSONObject product = products.getJSONObject(k);
				ProductItem productItem = new ProductItem();
				// productID maps to productId and price to originalPrice.
				productItem.productId = product.optString("productID");
				// Only id, url and price are filled in, and every other ProductItem field keeps
				// its default.
				productItem.photoUrl = product.optString("url");
				productItem.originalPrice = product.optString("price");
				productItems.add(productItem);
			}
			suitItem.products = productItems;
			suitItem.imageUrl = item.optString("imgurl");
			suitItem.tag = item.optString("tag");
			suitItems.add(suitItem);
		}
		suit.items = suitItems;
		return suit;
	}

}
