/*
 * Parses a dynamic-cluster response into a DynClusterResult: the items of the "result" object
 * become ProductItems, and position records the largest item position seen.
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

public class DynClusterRequest extends BaseRequest {
	public DynClusterRequest(Context context, Map<String, String> params, Message callbackMessage) {
		super(context, params, callbackMessage);
	}

	/**
	 * Items without their own reqID inherit the response-level one, or an empty string. A failing
	 * item is logged and skipped. Because an item is added before its position is read, one
	 * lacking position stays in the list without affecting the maximum.
	 */
	private void parseItems(DynClusterResult result, JSONArray jsonArray, String reqId) {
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

				// position keeps the maximum, floored at 0; for example, positions 3, 7 and 5 give
				// 7.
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

	public static class DynClusterResult {
		public ArrayList<ProductItem> items;
		public int position = 0;
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		DynClusterResult guessResult = new DynClusterResult();
		JSONObject jsonObject = (JSONObject) response;
		JSONObject data = jsonObject.getJSONObject("result");
		String reqId = "";
		// isNull guards against both a missing and a JSON-null reqID. items is required and throws
		// if absent.
		if (!data.isNull("reqID")) {
			reqId = data.getString("reqID");
		}
		JSONArray jsonArray = data.getJSONArray("items");
		parseItems(guessResult, jsonArray, reqId);

		return guessResult;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getDynClusterItem.do";
	}
}
