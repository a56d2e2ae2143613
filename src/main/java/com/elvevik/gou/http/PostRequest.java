/*
 * HttpRequest whose getHeaders returns the form fields of a POST. By default it wraps the common
 * parameters and the custom headers into one JSON object and encrypts it with AES when the request
 * is cacheable. It sends that as a single edata field, plus any files as Base64. Executors call
 * getHeaders when the body is empty, so the JSON is rebuilt and re-encrypted on each call.
 */
package com.elvevik.gou.http;

import android.text.TextUtils;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.Base64Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PostRequest extends HttpRequest {

	public PostRequest(String url) {
		// Method 1 means one attempt in the executors, which use getMethod() as the attempt count.
		this(url, 1);
		setCacheable(true);
	}

	public PostRequest(String url, int method) {
		super(url, method);
	}

	// 1: post the params as they are, 2: wrap header and body into one json value
	private int mode = 2;
	
	/**
	 * Decides whether the JSON header part is filled from buildHeaders or left null.
	 */
	private boolean encrypt = true;
	
	private Map<String, byte[]> files = null;

	/**
	 * set upload files to post
	 */
	public void setFiles(Map<String, byte[]> files) {
		this.files = files;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	/**
	 * encrypt data
	 */
	private String encryptData(String data) {
		// If encryption throws, the error is logged and the JSON is returned unencrypted.
		try {
			data = HttpUtils2.aesEncrypt(data.getBytes(), ServerUrls.aesKey);
		} catch (Exception e) {
			logger.exception("encrypt post data error", e);
		}
		return data;
	}

	/**
	 * Returns null on failure, which the caller joins as the text null, e.g. "header":null.
	 */
	private String toJson(Map<String, String> params) {
		String result = null;
		try {
			result = HttpUtils2.toJsonString(params);
		} catch (Exception e) {
			logger.exception("conver to json error", e);
		}
		return result;
	}
	
	/**
	 * Starts from the common parameters and overwrites only keys they already contain with custom
	 * values, e.g. common {a=1,b=2} with custom {b=9,c=3} gives {a=1,b=9}.
	 */
	private Map<String, String> buildHeaders() {
		Map<String, String> common = HttpUtils2.getCommonParams(AppUtils.getAppContext());
		Map<String, String> cus = getCustomHeaders();
		if (cus != null) {
			Set<String> keys = common.keySet();
			for (String key : keys) {
				if (cus.containsKey(key)) {
					String val = cus.get(key);
					common.put(key, val);
				}
			}
		}
		return common;
	}
	
	public int getMode() {
		return mode;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		// Works on a new map, so the clear() below never touches the map from super.getHeaders().
		Map<String, String> postData = new HashMap<String, String>();
		if (headers != null && headers.size() > 0) {
			postData.putAll(headers);
		}
		String data = null;
		// Mode 1 returns the inherited entries unchanged; mode 2 replaces them with the JSON
		// payload.
		if (getMode() == 1) {
			logger.debug("reqeust[post]:" + getUrl());
		} else if (getMode() == 2) {
			String headerStr = "\"header\":" + toJson(isEncrypt() ? buildHeaders() : null);
			String bodyStr = "\"body\":" + toJson(getCustomHeaders());
			data = "{" + headerStr + "," + bodyStr + "}";
			logger.debug("reqeust[post]:" + getUrl() + " postData:[" + data + "]");
			postData.clear();
			if (!TextUtils.isEmpty(data) && isCacheable()) {
				data = encryptData(data);
			}
			if (!TextUtils.isEmpty(data)) {
				postData.put("edata", data);
			}
			// Each file's bytes are added under their own key as Base64 text next to edata.
			if (files != null && files.size() > 0) {
				Set<String> keys = files.keySet();
				for (String key : keys) {
					byte[] v = files.get(key);
					postData.put(key, Base64Codec.encode(v));
				}
			}
		}
		return postData;
	}

}
