/*
 * Fetches the app configuration from getConfig.do and saves the "result" object as a JSON string
 * through AppConfig.saveAppConfig, then returns the response unchanged.
 */
package com.elvevik.gou.request;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppConfig;

public class AppConfigRequest extends BaseRequest {

	public AppConfigRequest(Context context, Map<String, String> params) {
		super(context, params);
	}

	@Override
	public Object parseResponse(Object response) {
		// If the cast fails or "result" is missing, the error is logged and nothing is saved, but
		// the response is still returned.
		try {
			JSONObject jsonObject = (JSONObject) response;
			JSONObject data = jsonObject.getJSONObject("result");

			AppConfig.saveAppConfig(context, data.toString());
		} catch (Exception e) {
			log.error("parse appconfig response error", e);
		}
		return response;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getConfig.do";
	}

}
