/*
 * Holds a shop's name, type, platform, services, logos, location, grade, self flag and URL. It
 * converts to and from JSON with matching keys both ways, including platformSmllLog for the small
 * logo.
 */
package com.elvevik.gou.filter;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopInfo implements Serializable {
	public String shopName;
	public int shopType;
	public String platformName; // 电商平台
	public String services; // 服务
	public String platformLogo;
	public String platformSmallLogo;
	public String location; // 地点
	public boolean self; // 自营
	public String shopUrl; // 店铺url

	public int shopGrade; // 商店等级

	public static ShopInfo fromJson(String json) {
		// Empty or null input returns null.
		if (TextUtils.isEmpty(json))
			return null;
		ShopInfo shop = new ShopInfo();
		// The string fields default to empty through optString, but shopType, shopGrade and isSelf
		// use strict getters. A missing one stops parsing at that point, the stack trace is
		// printed, and the partly filled shop is still returned.
		try {
			JSONObject obj = new JSONObject(json);
			shop.shopName = obj.optString("shopName");
			shop.shopType = obj.getInt("shopType");
			shop.platformName = obj.optString("platformName");
			shop.services = obj.optString("services");
			shop.platformLogo = obj.optString("platformLogo");
			shop.platformSmallLogo = obj.optString("platformSmllLog");
			shop.shopGrade = obj.getInt("shopGrade");
			shop.location = obj.optString("location");
			shop.shopUrl = obj.optString("shopUrl");
			shop.self = obj.getBoolean("isSelf");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shop;
	}

    public String toJson() {
        // Returns an empty string if the JSON cannot be built; null strings are left out by
        // JSONObject.put.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shopName", shopName);
            jsonObject.put("shopType", shopType);
            jsonObject.put("platformName", platformName);
            jsonObject.put("services", services);
            jsonObject.put("platformLogo", platformLogo);
            jsonObject.put("platformSmllLog", platformSmallLogo);
            jsonObject.put("shopGrade", shopGrade);
            jsonObject.put("location", location);
            jsonObject.put("shopUrl", shopUrl);
            jsonObject.put("isSelf", self);
            json = jsonObject.toString();
        } catch (Exception e) {

        }
        return json;
    }
}
