/*
 * Turns an HttpRequest into a GET or POST on ApacheHttpClient and wraps the result in an
 * HttpResponse2. execute picks the path from request.getTimeout(): 0 for get, 1 for post. Both
 * paths use request.getMethod() as the number of attempts and apply request.getParams() as HTTP
 * headers. They build the query string, or the form body when getBody() is empty, from
 * request.getHeaders(). A 200 response hands back the entity stream, gunzipped when the content
 * encoding mentions gzip; any other status aborts and returns a response without a stream.
 * Exceptions abort and retry, and running out of attempts, an empty URL, or a missing status line
 * or entity all give null.
 */
package com.elvevik.gou.http;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class DefaultHttpExecutor implements HttpExecutor {
	
	protected static final Logger LOG = LoggerFactory.getLogger("request");
	
	/**
	 * Default headers sent with every GET; applyHeaders can replace any of them afterwards.
	 */
	private HttpGet createGetRequest(String url) {
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept-Encoding", "elvevik-zip");
		request.setHeader("Content-Encoding", "elvevik-zip");
		request.setHeader("Accept", "*/*");
		request.setHeader("Accept-Language", "en-us");
		return request;
	}

	/**
	 * <ul>
	 * <li>set header from request</li>
	 * <li>set params from request</li>
	 * <li>set post body</li>
	 * <li>set contentType</li>
	 * <li>do post action</li>
	 * </ul>
	 */
	public HttpResponse2 post(Context context, HttpRequest request) {
		String url = request.getUrl();
		HttpResponse2 res = null;
		if (!TextUtils.isEmpty(url)) {
			HttpPost post = null;
			int codeVal = -1;
			// request.getMethod() sets how many attempts are made; zero or less skips the loop and
			// the method returns null.
			for (int i = 0; i < request.getMethod(); i++) {
				try {
					long start = System.currentTimeMillis();
					post = createPostRequest(request);
					applyHeaders(post, request.getParams());
					// An explicit body wins; otherwise the getHeaders() map is form-encoded, e.g.
					// {a=1, b=} becomes a=1 because empty values are dropped.
					String payload = request.getBody();
					if (TextUtils.isEmpty(payload) && request.getHeaders() != null) {
						List<NameValuePair> nvList = toNameValuePairs(request.getHeaders());
						payload = URLEncodedUtils.format(nvList, HTTP.UTF_8);
					}
					if (!TextUtils.isEmpty(payload)) {
						StringEntity entity = new StringEntity(payload, HTTP.UTF_8);
						entity.setContentType("application/x-www-form-urlencoded");
						post.setEntity(entity);
					}
					LOG.debug("reqeust[post]:" + url + " postData:[" + payload + "]");
					HttpResponse response = ApacheHttpClient.executePost(context, post);
					StatusLine line = response.getStatusLine();
					// A missing status line or entity ends all attempts, not just this one, and
					// the method returns null.
					if (line == null) {
						post.abort();
						LOG.error("StatusLine is null，url[" + url + "]");
						break;
					}
					HttpEntity httpEntity = response.getEntity();
					if (httpEntity == null) {
						post.abort();
						LOG.error("HttpEntity is null，url[" + url + "]");
						break;
					}
					HttpResponse2 exRes = new HttpResponse2();
					String contentType = null;
					Header ceHeader = httpEntity.getContentEncoding();
					// contentType actually holds the Content-Encoding header value, and that value
					// decides the gzip unwrapping below.
					contentType = (ceHeader != null) ? ceHeader.getValue() : null;
					InputStream content = null;

					codeVal = line.getStatusCode();
					exRes.setStatusCode(codeVal);
					exRes.setContentType(contentType);
					// Only a 200 leaves the connection open for the caller to read the stream;
					// other codes abort it, so the HttpResponse2 carries just the status and
					// encoding.
					if (codeVal == HttpStatus.SC_OK) {
						content = httpEntity.getContent();
						if (contentType != null && contentType.toLowerCase().indexOf("gzip") != -1) {
							content = new GZIPInputStream(content);
						}
						exRes.setStream(content);
					} else {
						post.abort();
					}
					long end = System.currentTimeMillis();
					long used = end - start;
					// Requests over 10 s are logged, e.g. 12500 ms logs as 12s because the
					// division truncates.
					if (used > 10 * 1000) {
						LOG.error("request url[" + url + "] too long，time:" + used / 1000 + "s");
					}
					return exRes;

				} catch (Exception e) {
					cancel();
					LOG.exception("request url error，url[" + url + "]，responseCode[" + codeVal + "]，tryTime:" + (i + 1), e);
					HttpUtils2.logNetworkInfo(context);
					if (post != null) {
						post.abort();
					}
					e.printStackTrace();
				}
			}

		} else {
			LOG.error("do post request invaild，request url is null，please check");
		}
		return res;
	}

	/**
	 * Builds pairs in the map's key order and skips keys whose value is null or empty; an empty
	 * map gives an empty list.
	 */
	protected List<NameValuePair> toNameValuePairs(Map<String, String> params) {
		List<NameValuePair> value = new ArrayList<NameValuePair>();
		Set<String> keys = params.keySet();
		for (String key : keys) {
			String v = params.get(key);
			if (TextUtils.isEmpty(v)) {
				continue;
			}
			value.add(new BasicNameValuePair(key, v));
		}
		return value;
	}

	/**
	 * Default headers for every POST; EncryptedPostExecutor overrides this to add more.
	 */
	protected HttpPost createPostRequest(HttpRequest request) {
		String url = request.getUrl();
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept-Encoding", "elvevik-zip");
		post.setHeader("Content-Encoding", "elvevik-zip");
		post.setHeader("Accept", "*/*");
		post.setHeader("Accept-Language", "en-us");
		return post;
	}
	
	@Override
	public void cancel() {

	}

	/**
	 * Copies non-empty map entries onto the message; setHeader replaces a header of the same name,
	 * so entries can override the defaults set when the request was created.
	 */
	protected void applyHeaders(AbstractHttpMessage message, Map<String, String> headers) {
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			String val = headers.get(key);
			if (TextUtils.isEmpty(val)) {
				continue;
			}
			message.setHeader(key, val);
		}
	}

	@Override
	public HttpResponse2 execute(Context context, HttpRequest request) {
		// Any selector other than 0 or 1 runs nothing and returns null.
		HttpResponse2 response = null;
		// 0: get, 1: post
		if (request.getTimeout() == 0) {
			response = get(context, request);
		} else if (1 == request.getTimeout()) {
			response = post(context, request);
		}
		return response;
	}

	/**
	 * request get
	 */
	public HttpResponse2 get(Context context, HttpRequest request) {

		// getMethod() again gives the attempt count; codeVal stays -1 in the logs until a status
		// line is read.
		int count = request.getMethod();
		int codeVal = -1;
		String url = request.getUrl();
		if (!TextUtils.isEmpty(url)) {
			HttpGet get = null;
			for (int i = 0; i < count; i++) {
				try {
					long start = System.currentTimeMillis();
					// The URL is read afresh on each attempt, so the query is appended once and
					// does not pile up across retries.
					url = request.getUrl();
					if (request.getHeaders() != null) {
						String params = HttpUtils2.joinQuery(request.getHeaders());
						if (!TextUtils.isEmpty(params)) {
							url += "?" + params;
							url = url.replaceAll("\\?&", "?");
						}
					}
					LOG.debug("reqeust[get]:" + url);
					get = createGetRequest(url);
					applyHeaders(get, request.getParams());
					HttpResponse response = ApacheHttpClient.executeGet(context, get);
					StatusLine line = response.getStatusLine();
					if (line == null) {
						get.abort();
						LOG.error("StatusLine is null，url[" + url + "]");
						break;
					}
					HttpEntity httpEntity = response.getEntity();
					if (httpEntity == null) {
						get.abort();
						LOG.error("HttpEntity is null，url[" + url + "]");
						break;
					}
					codeVal = line.getStatusCode();
					String contentType = null;
					Header ceHeader = httpEntity.getContentEncoding();
					contentType = (ceHeader != null) ? ceHeader.getValue() : null;
					InputStream content = null;
					HttpResponse2 exRes = new HttpResponse2();
					exRes.setStatusCode(codeVal);
					exRes.setContentType(contentType);
					// Unlike post, the GET path also records the entity's content length, which is
					// negative when unknown.
					exRes.setContentLength(httpEntity.getContentLength());
					if (codeVal == HttpStatus.SC_OK) {
						content = httpEntity.getContent();
						if (contentType != null && contentType.toLowerCase().indexOf("gzip") != -1) {
							content = new GZIPInputStream(content);
						}
						exRes.setStream(content);
					} else {
						// On a non-200 status, the status code itself is stored through
						// setRetryInterval.
						exRes.setRetryInterval(codeVal);
						get.abort();
					}
					long end = System.currentTimeMillis();
					long used = end - start;
					if (used > 10 * 1000) {
						LOG.error("request url[" + url + "] too long，time:" + used / 1000 + "s");
					}
					return exRes;

				} catch (Exception e) {
					cancel();
					LOG.exception("request url error，url[" + url + "]，responseCode[" + codeVal + "]，tryTime:" + (i + 1), e);
					HttpUtils2.logNetworkInfo(context);
					if (get != null) {
						get.abort();
					}
					e.printStackTrace();
				}
			}
		} else {
			LOG.error("do get request invaild，request url is null，please check");
		}
		return null;
	}

}
