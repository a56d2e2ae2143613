/*
 * Parses a guess response into a GuessResult: the "result" items become ProductItems with the
 * largest position recorded, and an optional subscribe object becomes a ConverItem.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.ProductItem;

public class GuessRequest extends BaseRequest {
	public GuessRequest(Context context, Map<String, String> params, Message callbackMessage) {
		super(context, params, callbackMessage);
	}

	/**
	 * Items without their own reqID take the response-level one. A failing item is logged and
	 * skipped, though one missing only position is already in the list. position keeps the largest
	 * value, floored at 0.
	 */
	private void parseItems(GuessResult result, JSONArray jsonArray, String reqId) {
		ArrayList<ProductItem> list = new ArrayList<ProductItem>();
		int position = 0;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				ProductItem productItem = new ProductItem();
				productItem.productId = object.getString("id");
				productItem.photoUrl = object.getString("imageUrlForIphone");
				productItem.imgRatio = object.getDouble("imgRatio");
				productItem.originalPrice = object.getString("price");
				String requestId = object.optString("reqID");
				if (TextUtils.isEmpty(requestId)) {
					requestId = reqId;
				}
				productItem.requestId = requestId;
				list.add(productItem);

				int pos = object.getInt("position");
				if (pos > position) {
					position = pos;
				}
			} catch (JSONException e) {
				log.error("parse response error", e);
			}
		}
		result.items = list;
		result.position = position;

	}

	public static class GuessResult {
		public ArrayList<ProductItem> items;
		public int position = 0;
		/**
		 * Stays null when the response has no subscribe entry.
		 */
		public ConverRequest.ConverItem subscribe = null;
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		GuessResult result = new GuessResult();
		JSONObject jsonObject = (JSONObject) response;
		JSONObject data = jsonObject.getJSONObject("result");
		// Stays an empty string when reqID is missing or JSON null.
		String reqId = "";
		if (!data.isNull("reqID")) {
			reqId = data.getString("reqID");
		}
		JSONArray jsonArray = data.getJSONArray("items");
		parseItems(result, jsonArray, reqId);

		// Every subscribe key is required, so one missing field throws out of parseResponse and
		// the items parsed above are lost as well.
		if (!data.isNull("subscribe")) {
			ConverRequest.ConverItem converItem = new ConverRequest.ConverItem();
			JSONObject subscribe = data.getJSONObject("subscribe");
			converItem.name = subscribe.getString("hot_entry_name");
			converItem.imgUrl = subscribe.getString("imgurl");
			converItem.type = subscribe.getInt("hot_entry_type");
			converItem.id = subscribe.getString("hot_entry_id");
			// JSON booleans are stored on the ConverItem as 1 or 0.
			converItem.editable = subscribe.getBoolean("editable") ? 1 : 0;
			converItem.subscribed = subscribe.getBoolean("subscribe") ? 1 : 0;
			converItem.isNew = subscribe.getBoolean("is_new") ? 1 : 0;
			converItem.entryParam = subscribe.getString("entry_param");
			result.subscribe = converItem;
		}

		return result;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getGuessWithItems.do";
	}

}
