/*
 * Parses a search response into a SearchResult. Each entry of result.products becomes a
 * ProductItem with its discount price wrapped in a Preference2. hasMore comes from hasMoreProducts
 * and is false when that key is absent.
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

import com.elvevik.gou.filter.Preference2;
import com.elvevik.gou.filter.ProductItem;

public class SearchRequest extends BaseRequest {
	public static class SearchResult {
		public List<ProductItem> products;
		public boolean hasMore;

	}

	/**
	 * Public and mutable; getUrl appends its current value to the base address on each call.
	 */
	public static String path = "getItems.do";

	public SearchRequest(Context context, Map<String, String> params, Message callbackMessage) {
		super(context, params, callbackMessage);
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		JSONObject jsonObject = (JSONObject) response;
		JSONObject result = jsonObject.getJSONObject("result");
		JSONArray array = result.getJSONArray("products");
		ArrayList<ProductItem> products = new ArrayList<ProductItem>();
		for (int i = 0; i < array.length(); i++) {
			// A product missing any required key is logged and skipped, but a missing result
			// object or products array throws instead.
			try {
				JSONObject jsonObj = array.getJSONObject(i);
				ProductItem p = new ProductItem();
				p.productId = jsonObj.getString("id");

				p.photoUrl = jsonObj.getString("img");
				p.originalPrice = jsonObj.getString("price");
				p.soldout = jsonObj.getInt("soldout");
				p.name = jsonObj.getString("title");
				Preference2 preference2 = new Preference2();
				preference2.price = jsonObj.getString("price_discount");
				p.preference = preference2;
				p.discount = jsonObj.optString("discount");
				// Adds the 折 suffix once: "8.5" becomes "8.5折", "8.5折" stays as is, and an empty
				// discount is left empty.
				if (!TextUtils.isEmpty(p.discount) && !(p.discount.indexOf('折') >= 0)) {
					p.discount = p.discount + "折";
				}

				// Every parsed search product is flagged outOfStock.
				p.outOfStock = true;
				products.add(p);
			} catch (JSONException e) {
				log.error("parse search baby result error", e);
			}
		}
		SearchResult searchResult = new SearchResult();
		searchResult.products = products;
		searchResult.hasMore = result.optBoolean("hasMoreProducts");
		return searchResult;

	}

	@Override
	protected String getUrl() {
		return "http://bj.m.mall.example/jrbj/" + path;
	}
}
