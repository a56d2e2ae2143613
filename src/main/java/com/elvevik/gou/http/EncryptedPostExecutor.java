/*
 * POST executor that tags each request with an encryType header taken from isCacheable() and a
 * gzipType header, and copies the server's encryStatus and gzipType reply headers into the
 * HttpResponse2. When the server reports encryStatus -1, it marks the request not cacheable and
 * posts it again from the start with encryType 0. A failure becomes a response with code 1002 for
 * an unresolved host or 1001 otherwise, taken from the last attempt, instead of null.
 */
package com.elvevik.gou.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class EncryptedPostExecutor extends DefaultHttpExecutor {
	
	/**
	 * Case-insensitive lookup that returns the first matching header's value, or null when the key
	 * is empty or nothing matches.
	 */
	private String findHeaderValue(HttpResponse response, String key) {
		Header[] headers = response.getAllHeaders();
		if (headers == null || TextUtils.isEmpty(key)) {
			return null;
		}
		String value = null;
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(key)) {
				value = header.getValue();
				break;
			}
		}
		return value;
	}
	
	
	@Override
	public HttpResponse2 post(Context context, HttpRequest request) {
		String url = request.getUrl();
		HttpResponse2 res = null;
		int codeVal = -1;
		if (!TextUtils.isEmpty(url)) {
			HttpPost post = null;
			// getMethod() sets the number of attempts, as in the base post; a failure moves on to
			// the next attempt.
			for (int i = 0; i < request.getMethod(); i++) {
				try {
					long start = System.currentTimeMillis();
					post = createPostRequest(request);
					applyHeaders(post, request.getParams());
					String payload = request.getBody();
					Map<String, String> postEntity = request.getHeaders();
					if (TextUtils.isEmpty(payload) && postEntity != null) {
						List<NameValuePair> nvList = toNameValuePairs(postEntity);
						payload = URLEncodedUtils.format(nvList, HTTP.UTF_8);
					}
					if (!TextUtils.isEmpty(payload)) {
						StringEntity entity = new StringEntity(payload, HTTP.UTF_8);
						entity.setContentType("application/x-www-form-urlencoded");
						post.setEntity(entity);
					}
					HttpResponse response = ApacheHttpClient.executePost(context, post);
					StatusLine line = response.getStatusLine();
					// Here a missing status line or entity returns null at once instead of
					// breaking out of the loop.
					if (line == null) {
						post.abort();
						LOG.error("StatusLine is null，url[" + url + "]");
						return null;
					}
					HttpEntity httpEntity = response.getEntity();
					if (httpEntity == null) {
						post.abort();
						LOG.error("HttpEntity is null，url[" + url + "]");
						return null;
					}
					HttpResponse2 exRes = new HttpResponse2();
					String encryStatus = findHeaderValue(response, "encryStatus");
					if (!TextUtils.isEmpty(encryStatus)) {
						exRes.setEncrypted(encryStatus);
					}
					// On -1 the retry calls post recursively with cacheable false, so the new
					// request sends encryType 0 and, for a PostRequest, its payload no longer goes
					// through encryptData; the new call starts its own attempt count.
					if ("-1".equals(exRes.isEncrypted())) {
						LOG.error("server decrypt fail，try to send again by express，url:" + request.getUrl());
						post.abort();
						request.setCacheable(false);
						return post(context, request);
					}

					String gzipType = findHeaderValue(response, "gzipType");
					// Without a gzipType reply header, the compressed flag defaults to "1".
					if (!TextUtils.isEmpty(gzipType)) {
						exRes.setCompressed(gzipType);
					} else {
						exRes.setCompressed("1");
					}
					String contentType = null;
					Header ceHeader = httpEntity.getContentEncoding();
					contentType = (ceHeader != null) ? ceHeader.getValue() : null;
					InputStream content = null;

					codeVal = line.getStatusCode();
					exRes.setStatusCode(codeVal);
					exRes.setContentType(contentType);
					// The raw entity stream is handed back without gzip unwrapping, even when the
					// content encoding mentions gzip.
					if (codeVal == HttpStatus.SC_OK) {
						content = httpEntity.getContent();
						exRes.setStream(content);
					} else {
						exRes.setRetryInterval(codeVal);
						post.abort();
					}
					long end = System.currentTimeMillis();
					long used = end - start;
					if (used > 10 * 1000) {
						LOG.error("request url[" + url + "] too long，time:" + used / 1000 + "s");
					}
					return exRes;

				} catch (UnknownHostException e) {
					cancel();
					LOG.exception("request url error，url[" + url + "]，responseCode[" + codeVal + "]，tryTime:" + (i + 1), e);
					HttpUtils2.logNetworkInfo(context);
					post.abort();
					e.printStackTrace();
					res = new HttpResponse2();
					// 1002: host could not be resolved
					res.setRetryInterval(1002);
				} catch (Exception e) {
					cancel();
					LOG.exception("request url error，url[" + url + "]，responseCode[" + codeVal + "]，tryTime:" + (i + 1), e);
					HttpUtils2.logNetworkInfo(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
					res = new HttpResponse2();
					// 1001: any other request failure
					res.setRetryInterval(1001);
				}
			}

		} else {
			LOG.error("do post request invaild，request url is null，please check");
		}
		return res;
	}

	/**
	 * encryType is "1" for a cacheable request and "0" otherwise, and gzipType "0" is sent on
	 * every request.
	 */
	@Override
	protected HttpPost createPostRequest(HttpRequest request) {
		String url = request.getUrl();
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept", "*/*");
		post.setHeader("Accept-Encoding", "elvevik-zip");
		post.setHeader("Content-Encoding", "elvevik-zip");
		post.setHeader("Accept-Language", "en-us");
		post.setHeader("encryType", request.isCacheable() ? "1" : "0");
		post.setHeader("gzipType", "0");
		return post;
	}
}
