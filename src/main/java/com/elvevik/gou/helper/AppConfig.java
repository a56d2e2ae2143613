package com.elvevik.gou.helper;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Online settings: the getConfig.do result, stored under "config_data" and kept in memory once
 * read, and the promotion notice. The build settings are in bind.AppConfig.
 */
public class AppConfig {

	private static JSONObject config;

	private static String promotionNotice;

	/**
	 * A text that is not a JSON object is ignored and the stored config stays.
	 */
	public static synchronized void saveAppConfig(Context context, String json) {
		try {
			config = new JSONObject(json);
			PreferenceStore.putString("config_data", json);
		} catch (Exception e) {
			// keep the old config
		}
	}

	static synchronized JSONObject getAppConfig() {
		if (config == null) {
			try {
				config = new JSONObject(PreferenceStore.getString("config_data", "{}"));
			} catch (Exception e) {
				config = new JSONObject();
			}
		}
		return config;
	}

	/**
	 * The value under key as an object; an empty object when it is missing or not an object.
	 */
	public static JSONObject getAppConfigObject(Context context, String key) {
		try {
			return new JSONObject(AppUtils.getConfigValue(context, key));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static synchronized void savePromotionNotice(String notice) {
		promotionNotice = notice;
		PreferenceStore.putString("promotion_notice", notice);
	}

	public static synchronized String getPromotionNotice() {
		if (TextUtils.isEmpty(promotionNotice)) {
			promotionNotice = PreferenceStore.getString("promotion_notice", "");
		}
		return promotionNotice;
	}
}
