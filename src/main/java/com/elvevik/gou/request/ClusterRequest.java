/*
 * Requests item cluster details and turns the "items" array under "result" into a list of
 * ItemCluster objects. parseResponse reads the array and the shared reqID, then parseClusters
 * builds one ItemCluster per readable entry, so the list can be shorter than the array but keeps
 * the server's order.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class ClusterRequest extends BaseRequest {

	public ClusterRequest(Context context, Map<String, String> params, Message callbackMessage) {
		super(context, params, callbackMessage);
	}

	/**
	 * Implements Serializable. rank and type are kept as the strings read, and imageUrls keeps the
	 * order of the images array.
	 */
	public static class ItemCluster implements Serializable {
		public String id;
		public String name;
		public List<String> imageUrls;
		public String rank;
		public String type;
		public String reqId;
	}

	/**
	 * A cluster missing a field, or with an unreadable image entry, is logged and skipped. All
	 * clusters share the response-level reqId.
	 */
	private List<ItemCluster> parseClusters(JSONArray jsonArray, String reqId) {
		List<ItemCluster> list = new ArrayList<ItemCluster>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				ItemCluster itemCluster = new ItemCluster();
				itemCluster.id = object.getString("id");
				itemCluster.name = object.getString("name");
				itemCluster.rank = object.getString("rank");
				itemCluster.type = object.getString("type");
				JSONArray imageUrls = object.getJSONArray("images");
				List<String> images = new ArrayList<String>();
				// An empty images array gives an empty list, not null.
				for (int j = 0; j < imageUrls.length(); j++) {
					images.add(imageUrls.getString(j));
				}
				itemCluster.imageUrls = images;
				itemCluster.reqId = reqId;
				list.add(itemCluster);
			} catch (JSONException e) {
				log.error("parse response error", e);
			}
		}
		return list;

	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		JSONObject jsonObject = (JSONObject) response;
		JSONObject data = jsonObject.getJSONObject("result");
		JSONArray jsonArray = data.getJSONArray("items");
		// Unlike the guess and dynamic cluster parsers, reqID is required here. If it is absent,
		// the whole response fails.
		String reqId = data.getString("reqID");
		// An empty items array yields an empty list rather than an error.
		return parseClusters(jsonArray, reqId);
	}

	@Override
	protected String getUrl() {
		// The endpoint name is appended directly to ServerUrls.apiHost, with no separator added
		// here.
		return ServerUrls.apiHost + "itemClusterDetail.do";
	}
}
