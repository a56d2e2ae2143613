/*
 * Parses the cluster style list into ClusterStyle objects in response order. id, name and
 * cluster_type fall back to empty strings, but the clusters array and each entry's background_imgs
 * array are required, so a missing one throws and fails the whole parse.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class ClusterStyleRequest extends BaseRequest {
	public static class ClusterStyle {
		public String id;
		public String name;
		public List<String> backgroundImgs;
		public String clusterType;
	}
	
	public ClusterStyleRequest(Context context, Map<String, String> args,
			Message msg) {
		super(context, args, msg);
	}
	@SuppressWarnings("unchecked")
	@Override
	public Object parseResponse(Object response) throws Exception {
		JSONObject resp = (JSONObject) response;
        JSONObject result = resp.getJSONObject("result");
        JSONArray array = result.getJSONArray("clusters");
        List<ClusterStyle> styles = new ArrayList<ClusterStyle>();
        for(int i = 0; i < array.length(); i ++){
        	ClusterStyle style = new ClusterStyle();
        	style.id = array.getJSONObject(i).optString("id");
        	style.name = array.getJSONObject(i).optString("name");
        	List<String> bgs = new ArrayList<String>();
        	// Background images are kept as plain strings in their given order.
        	JSONArray bgarray = array.getJSONObject(i).getJSONArray("background_imgs");
        	for(int j = 0; j < bgarray.length(); j ++){
        		bgs.add(bgarray.getString(j));
        	}
        	style.backgroundImgs = bgs;
        	style.clusterType = array.getJSONObject(i).optString("cluster_type");
        	styles.add(style);
        }
		return styles;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getAllClusterStyle.do";
	}
}
