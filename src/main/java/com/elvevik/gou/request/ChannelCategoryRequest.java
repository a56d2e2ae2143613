package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.request.ConverRequest.ConverItem;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channels that can be added, in titled groups; each channel has the fields of the channel
 * list (listCommodityKind_v3.do).
 */
public class ChannelCategoryRequest extends BaseRequest {

	public ChannelCategoryRequest(Context context, Map<String, String> params, Message message) {
		super(context, params, message);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "listChannelCategories.do";
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		JSONArray groups = ((JSONObject) response).getJSONArray("result");
		ArrayList<ChannelCategory> categories = new ArrayList<ChannelCategory>();
		for (int i = 0; i < groups.length(); i++) {
			ChannelCategory category = new ChannelCategory();
			category.title = groups.getJSONObject(i).getString("title");
			category.dragItems = new ArrayList<ConverItem>();
			JSONArray channels = groups.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < channels.length(); j++) {
				JSONObject json = channels.getJSONObject(j);
				ConverItem item = new ConverItem();
				item.id = json.getString("hot_entry_id");
				item.name = json.getString("hot_entry_name");
				item.imgUrl = json.optString("imgurl");
				category.dragItems.add(item);
			}
			categories.add(category);
		}
		return categories;
	}
}
