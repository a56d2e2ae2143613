/*
 * Carries pricing and timing details for an item and converts them to and from a JSON string. Both
 * directions use the same key names, so toJson output can be read back by fromJson.
 */
package com.elvevik.gou.filter;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Preference2 implements Serializable {
	public boolean freeMail; // 是否包邮, false: 不包邮, true包邮
	public String price; //	 一口价
	public String endTime; // 结束时间
	public long remainTime; // 剩余时间
	public String discount; // 折扣
	public long remainStartTime;
	public int dateType = -1; // 开始时间的日期类型
	public String startTime; // 开始时间

	public static Preference2 fromJson(String json) {
		// Empty or null input returns null rather than an empty object.
		if (TextUtils.isEmpty(json))
			return null;
		Preference2 p = new Preference2();
		// Keys are read in order with strict getters, so the first missing or mistyped key stops
		// parsing. Later fields keep their defaults, and dateType, read last, stays -1. The partly
		// filled object is still returned.
		try {
			JSONObject obj = new JSONObject(json);
			p.freeMail = obj.getBoolean("freeMail");
			p.price = obj.getString("price");
			p.endTime = obj.getString("endTime");
			p.remainTime = obj.getLong("remainTime");
			p.discount = obj.getString("discount");
			p.remainStartTime = obj.getLong("remainStartTime");
			p.startTime = obj.getString("startTime");
			p.dateType = obj.getInt("dateType");
		} catch (Exception e) {

		}
		return p;
	}

    public String toJson() {
        // Returns an empty string if building the JSON fails; null fields are left out because
        // JSONObject.put drops a key given a null value.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("freeMail", freeMail);
            jsonObject.put("price", price);
            jsonObject.put("endTime", endTime);
            jsonObject.put("remainTime", remainTime);
            jsonObject.put("discount", discount);
            jsonObject.put("remainStartTime", remainStartTime);
            jsonObject.put("dateType", dateType);
            jsonObject.put("startTime", startTime);
            json = jsonObject.toString();
        } catch (Exception e) {

        }
        return json;
    }
}
