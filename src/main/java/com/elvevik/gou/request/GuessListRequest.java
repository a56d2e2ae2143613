/*
 * Parses the guess list into a List of GuessItem, each holding id, name, position and its image
 * URLs, and names the endpoint it comes from. Parse failures are logged, and the items read so far
 * are returned.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessListRequest extends BaseRequest {

	public GuessListRequest(Context context, Map<String, String> params,
			Message responseMsg) {
		super(context, params, responseMsg);
	}
	
	public static class GuessItem {
		public String id;
		public String name;
		public List<String> images;
		public int position;
	}

	@Override
	public Object parseResponse(Object response) {
		// Created before the try block, so the method never returns null. On failure it returns
		// the items parsed before the error, or an empty list.
		List<GuessItem> items = new ArrayList<GuessItem>();
		try {
			JSONObject rs = ((JSONObject)response).getJSONObject("result");
			JSONArray itemArray = rs.getJSONArray("items");
			for(int i=0; i<itemArray.length();i++) {
				
				GuessItem item = new GuessItem();
				JSONObject itemObj = itemArray.getJSONObject(i);
				item.id = itemObj.getString("id");
				item.name = itemObj.getString("name");
				// position is stored as received. The returned list keeps the order of the items
				// array, not the order of position.
				item.position = itemObj.getInt("position");
				
				// A missing images key throws here, so this item is dropped and no later items are
				// read.
				JSONArray imgArray = itemObj.getJSONArray("images");
				if (imgArray != null) {
					List<String>imgList = new ArrayList<String>();
					for(int j=0;j<imgArray.length();j++) {
						imgList.add(imgArray.getString(j));
					}
					item.images = imgList;
				}
				
				items.add(item);
			}
			log.debug((Object) ("get guess list success, size:"+items.size()));
		} catch (Exception e) {
			log.error("error:"+e.getMessage());
		}
		
		return items;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getGuessWithCluster.do";
	}

}
