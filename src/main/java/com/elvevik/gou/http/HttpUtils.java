/*
 * Static helpers that turn a URL and maps into an HttpRequest, run it through an HttpExecutor and
 * return the body as bytes or text. GET and plain POST use DefaultHttpExecutor with a basic
 * HttpRequest, while postTextWithFiles builds a PostRequest and uses EncryptedPostExecutor. Every
 * path ends in execute, which converts the HttpResponse2 with HttpUtils2.entityToBytes and turns
 * any failure into null.
 */
package com.elvevik.gou.http;

import android.content.Context;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.Map;

public class HttpUtils {

	private static final Logger LOG = LoggerFactory.getLogger("request");
	
	/**
	 * do get request
	 */
	public static String getText(Context context, String url) {
		return getTextWithParams(context, url, null);
	}

	/**
	 * do get request
	 */
	public static String getTextWithParams(Context context, String url, Map<String, String> params) {
		byte[] data = getBytes(context, url, params);
		// The bytes are decoded with the platform default charset, and a null body stays null.
		return data == null ? null : new String(data);
	}
	
	/**
	 * do post request
	 */
	public static String postTextWithHeaders(Context context, String url, Map<String, String> params, Map<String, String> headers) {
		return postTextWithFiles(context, url, params, null, headers);
	}
	
	
	/**
	 * do post request
	 * @param files also post upload files
	 */
	public static String postTextWithFiles(Context context, String url, 
			Map<String, String> params, Map<String, byte[]> files, Map<String, String> headers) {
		// Selector 1 sends execute to post, and cacheable true makes the PostRequest encrypt its
		// JSON payload and the executor send encryType 1.
		PostRequest request = new PostRequest(url);
		request.setTimeout(1);
		request.setCacheable(true);
		// params become the custom headers, which PostRequest places under the "body" key of its
		// JSON payload.
		request.setCustomHeaders(params);
		request.setFiles(files);
		if (headers != null && headers.size() > 0) {
			request.addParams(headers);
		}
		byte[] data = execute(context, request, new EncryptedPostExecutor());
		String str = data == null ? null : new String(data);
		LOG.debug("response：" + str);
		return str;
	}

	/**
	 * Returns null when exec is null, when the executor gives no response, or when anything
	 * throws; exec.cancel() runs in every case where exec is not null.
	 */
	public static byte[] execute(Context context, HttpRequest request, HttpExecutor exec) {
		byte[] data = null;
		try {

			if (exec == null) {
				LOG.error("can't find httpexecutor");
				return null;
			}
			HttpResponse2 res = exec.execute(context, request);
			if (res == null) {
				return null;
			}
			data = HttpUtils2.entityToBytes(res);

		} catch (Exception e) {
			LOG.exception("request url[" + request.getUrl() + "] error", e);
		} finally {
			if (exec != null) {
				exec.cancel();
			}
		}
		return data;
	}

	/**
	 * do post request
	 */
	public static String postTextWithParams(Context context, String url, Map<String, String> params) {
		byte[] data = postBytes(context, url, params);
		return data == null ? null : new String(data);
	}

	/**
	 * Leaves the get/post selector as HttpRequest sets it, while postBytes sets it to 1 for post.
	 */
	private static byte[] getBytes(Context context, String url, Map<String, String> params) {
		HttpRequest request = new HttpRequest(url);
		request.setCustomHeaders(params);
		return execute(context, request, new DefaultHttpExecutor());
	}

	private static byte[] postBytes(Context context, String url, Map<String, String> params) {
		HttpRequest request = new HttpRequest(url);
		request.setTimeout(1);
		request.setCustomHeaders(params);
		return execute(context, request, new DefaultHttpExecutor());
	}

}
