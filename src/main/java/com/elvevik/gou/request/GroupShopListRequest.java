/*
 * Turns the server's grouped-shop response into a GroupShopListResult of GroupShopItem entries,
 * and names the endpoint it is fetched from. parseResponse reads each entry of result.apps field
 * by field with the server's key names. GroupShopItem.fromJson and toJson instead use their own
 * JSON form for one item, with keys such as lastModify and babySnapImgUrls. Parse failures are
 * logged and give back partial data rather than exceptions.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.MallHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupShopListRequest extends BaseRequest {

	public GroupShopListRequest(Context context, Map<String, String> params,
			Message responseMsg) {
		super(context, params, responseMsg);
	}
	
	public static class GroupShopItem implements Serializable {
		public String appName;
		public String entranceName;
		public String imgUrl;
		public String description;
		public int score;
		public String thirdPlatformLogo;
		public int shopGrade;
		public long lastUpdateTime;
		public int shopType;
		public List<String> snapImgUrls;
		
		/**
		 * Returns null only when json is not a valid object. A later missing or mistyped key stops
		 * parsing, but the item is still returned with the fields read up to that point.
		 * babySnapImgUrls is read as a string that holds JSON array text, which is what toJson
		 * writes. Neither thirdPlatformLogo nor shopType is read here, so they keep their default
		 * values.
		 */
		public static GroupShopItem fromJson(String json){
			GroupShopItem item = null;
			try {
				JSONObject jObj = new JSONObject(json);
				item = new GroupShopItem();
				item.appName = jObj.getString("appName");
				item.entranceName = jObj.getString("entranceName");
				item.imgUrl = jObj.getString("imgUrl");
				item.description = jObj.getString("description");
				item.score = jObj.getInt("score");
				item.shopGrade = jObj.getInt("shopGrade");
				item.lastUpdateTime = jObj.getLong("lastModify");
				
				String snapShots = jObj.getString("babySnapImgUrls");
				JSONArray jSnapshots = new JSONArray(snapShots);
				List<String> snapImgUrls = new ArrayList<String>();
				for(int i=0;i<jSnapshots.length();i++) {
					String url = jSnapshots.getString(i);
					snapImgUrls.add(url);
				}
				item.snapImgUrls = snapImgUrls;
			} catch (Exception e) {
				log.error("parse json to obj error", e);
			}
			
			return item;
		}

		/**
		 * Counterpart of fromJson. The snapshot list is written as JSON array text inside a
		 * string, and the key is left out when the list is null or empty. Feeding that output to
		 * fromJson stops at that key and leaves snapImgUrls null. Returns null if building the
		 * object throws.
		 */
		public String toJson() {
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("appName", appName);
				jObj.put("entranceName", entranceName);
				jObj.put("imgUrl", imgUrl);
				jObj.put("description", description);
				jObj.put("score", score);
				jObj.put("shopGrade", shopGrade);
				jObj.put("lastModify", lastUpdateTime);
				if (snapImgUrls!=null && snapImgUrls.size()>0) {
					JSONArray snapShots = new JSONArray();
					for(int i=0;i<snapImgUrls.size();i++) {
						snapShots.put(snapImgUrls.get(i));
					}
					jObj.put("babySnapImgUrls", snapShots.toString());
				}
				
				return jObj.toString();
			} catch (Exception e) {
				log.error("parse obj to json error", e);
			}
			
			return null;
		}
	}
	
	public static class GroupShopListResult {
		public List<GroupShopItem> items;
		public String description;
	}

	@Override
	public Object parseResponse(Object response) {
		GroupShopListResult result = new GroupShopListResult();
		// The list is attached before parsing starts. A failure partway through still returns
		// every shop read before it, and an absent apps array gives an empty list instead of null.
		List<GroupShopItem> items = new ArrayList<GroupShopItem>();
		result.items = items;
		try {
			JSONObject rs = ((JSONObject)response).getJSONObject("result");
			// optString gives an empty string when description is absent, so its absence alone
			// does not end parsing.
			result.description = rs.optString("description");
			
			JSONArray shopArray = rs.getJSONArray("apps");
			for(int i=0; i<shopArray.length();i++) {
				
				GroupShopItem shop = new GroupShopItem();
				JSONObject shopObj = shopArray.getJSONObject(i);
				shop.appName = shopObj.getString("appName");
				shop.entranceName = shopObj.getString("entranceName");
				shop.imgUrl = shopObj.getString("imgUrl");
				shop.description = shopObj.getString("description");
				// Here score arrives as a string and is converted, while fromJson reads it as an
				// int. A non-numeric value throws and stops the loop at this shop.
				shop.score = Integer.parseInt(shopObj.getString("score"));
				shop.thirdPlatformLogo = shopObj.getString("third_platform_small_logo");
				shop.shopGrade = shopObj.getInt("shopGrade");
				// The shop_type text is mapped to a numeric code through MallHelper, and that code
				// is what is stored.
				shop.shopType = MallHelper.getMallCode(shopObj.getString("shop_type"));
				shop.lastUpdateTime = shopObj.getLong("latestUpdateTime");
				
				// org.json's getJSONArray throws when itemPics is missing or not an array. That
				// ends the loop, and this shop is not added.
				JSONArray snapshots = shopObj.getJSONArray("itemPics");
				if (snapshots != null) {
					List<String>snapList = new ArrayList<String>();
					for(int j=0;j<snapshots.length();j++) {
						snapList.add(snapshots.getString(j));
					}
					shop.snapImgUrls = snapList;
				}
				
				items.add(shop);
			}
			log.debug((Object) ("obtain groupshoplist success, size:"+items.size()));
		} catch (Exception e) {
			log.error("error:"+e.getMessage());
		}
		
		return result;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getAppsByGroup_v2.do";
	}

}
