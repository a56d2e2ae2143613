/*
 * Fetches the ad list. Each entry of the JSON "ads" array becomes an AdItem, and entries whose
 * name matches a configured filter are dropped. The kept list is both returned and stored in the
 * static ads field. Every kept ad carries the same display ratio, taken from the response and
 * capped at 0.36.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;

public class AdRequest extends BaseRequest {

	/**
	 * Replaced with the newly filtered list by each parseResponse that reaches its end; null until
	 * then.
	 */
	public static List<AdItem> ads = null;

	public AdRequest(Context context, Map<String, String> params) {
		super(context, params);
	}

	public AdRequest(Context context, Map<String, String> params, Message callbackMessage) {
		super(context, params, callbackMessage);
	}

	public static class AdItem {
		public String url;
		public String imgUrl;
		public String appName;
		/**
		 * Stays -1 when the response gives neither an openExternal nor a type value.
		 */
		public int type = -1;
		public String description;
		public String entranceName;
		public double ratio;
		public String subId;

		/**
		 * Equality looks only at appName and type, so entries that differ in url or image still
		 * compare equal.
		 */
		@Override
		public boolean equals(Object o) {
			AdItem ad = (AdItem) o;
			return ad.appName.equals(this.appName) && this.type == ad.type;
		}
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		List<AdItem> ads = new ArrayList<AdItem>();
		JSONObject jsonObject = (JSONObject) response;
		JSONArray adsArray = jsonObject.getJSONArray("ads");
		// Defaults to 0.36, and a server value is capped only from above: 0.5 becomes 0.36, while
		// 0.2 stays 0.2.
		double ratio = 0.36f;
		if (jsonObject.has("ratio")) {
			ratio = jsonObject.getDouble("ratio");
			if (ratio > 0.36f) { // 限制最大比例
				ratio = 0.36f;
			}
		}
		for (int i = 0; i < adsArray.length(); i++) {
			JSONObject adObject = adsArray.getJSONObject(i);
			AdItem ad = new AdItem();
			String url = adObject.optString("url");
			String imgUrl = adObject.optString("imgUrl");
			String appName = adObject.optString("appName");
			// openExternal wins over type when both are present. A non-numeric value makes
			// parseIntOrDefault throw, which aborts the whole parse.
			String type = adObject.optString("openExternal");
			if (TextUtils.isEmpty(type)) {
				type = adObject.optString("type");
			}
			ad.url = url;
			ad.imgUrl = imgUrl;
			ad.appName = appName;
			ad.type = parseIntOrDefault(type);
			ad.description = adObject.optString("description");
			ad.entranceName = adObject.optString("entranceName");
			ad.ratio = ratio;
			if (adObject.has("subID")) {
				ad.subId = adObject.getString("subID");
			}
			// Unnamed ads take their url as name, so equality and the filter check have a value to
			// compare.
			if (TextUtils.isEmpty(ad.appName)) {
				ad.appName = url;
			}

			if (!isFiltered(ad)) {
				ads.add(ad);
			}
		}
		AdRequest.ads = ads;
		if (AdRequest.ads != null && AdRequest.ads.size() > 0) {
			ImageLoader.displayInImage("advertise", AdRequest.ads.get(0).imgUrl, null);
		}
		return ads;
	}

	private int parseIntOrDefault(String string) {
		return TextUtils.isEmpty(string) ? -1 : Integer.parseInt(string);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost2 + "ad/";
	}

	private boolean isFiltered(AdItem ad) {
		try {
			String name = ad.appName;
			if (TextUtils.isEmpty(name)) {
				name = ad.url;
			}
			// banner_filter holds a JSON object whose "filter" array lists substrings; for
			// example, the name "xShopY" with the entry "Shop" is filtered. Any error while
			// reading or parsing it leaves the ad unfiltered.
			String filterString = AppUtils.getConfigValue(context, "banner_filter");
			if (!TextUtils.isEmpty(filterString)) {
				JSONObject jsonObject = new JSONObject(filterString);
				JSONArray array = jsonObject.optJSONArray("filter");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						String filterValue = array.getString(i);
						if (!TextUtils.isEmpty(filterValue)) {
							if (name.indexOf(filterValue) != -1) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
