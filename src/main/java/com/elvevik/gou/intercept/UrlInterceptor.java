package com.elvevik.gou.intercept;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.taobao.TaobaoUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 * Fetches Taobao and Tmall pages for a WebView itself, so that TaobaoUtil can rewrite them before
 * they are shown. Mode 0 (buy page) takes item pages and rewrites their "open in the Taobao client"
 * links; mode 1 (ad page) takes any page and hides the Taobao bar, guide and footer. A redirect is
 * handed back as a URL to load. Anything else, or a failed fetch, gives null: the WebView loads it
 * as usual. Login pages are left alone, since their forms post back to the page.
 */
public class UrlInterceptor {
	private static final Logger log = LoggerFactory.getLogger("intercept");

	private static final int TIMEOUT = 15000;

	private final int mode;

	public UrlInterceptor(int mode) {
		this.mode = mode;
	}

	public InterceptResult intercept(Context context, String url) {
		if (!accepts(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(context));
			CookieManager cookies = CookieManager.getInstance();
			String cookie = cookies.getCookie(url);
			if (!TextUtils.isEmpty(cookie)) {
				conn.setRequestProperty("Cookie", cookie);
			}
			int code = conn.getResponseCode();
			List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
			if (setCookies != null) {
				for (String value : setCookies) {
					cookies.setCookie(url, value);
				}
			}
			if (code >= 300 && code < 400) {
				String location = conn.getHeaderField("Location");
				if (TextUtils.isEmpty(location)) {
					return null;
				}
				return new InterceptResult(InterceptResult.TYPE_LOAD_URL, new URI(url).resolve(location).toString(), null);
			}
			String contentType = conn.getContentType();
			if (code != HttpURLConnection.HTTP_OK || contentType == null || !contentType.startsWith("text/html")) {
				return null;
			}
			String html = read(conn.getInputStream(), charsetOf(contentType));
			String page = mode == 1 ? TaobaoUtil.interceptActivityData(url, html) : TaobaoUtil.interceptData(url, html);
			log.debug("intercepted url:" + url);
			return new InterceptResult(InterceptResult.TYPE_CONTENT, page, "text/html");
		} catch (Exception e) {
			log.error("intercept failed, url:" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * http(s) pages (no extension, .htm or .html) on taobao.com or tmall.com, except login hosts;
	 * mode 0 only item pages, the ones TaobaoUtil finds an item id in.
	 */
	private boolean accepts(String url) {
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host == null || host.startsWith("login.")
				|| !(host.endsWith("taobao.com") || host.endsWith("tmall.com"))) {
			return false;
		}
		String name = uri.getLastPathSegment();
		if (name != null && name.indexOf('.') >= 0 && !name.endsWith(".htm") && !name.endsWith(".html")) {
			return false;
		}
		return mode == 1 || !TextUtils.isEmpty(TaobaoUtil.getProductID(url));
	}

	private static String charsetOf(String contentType) {
		int index = contentType.toLowerCase().indexOf("charset=");
		if (index < 0) {
			return "UTF-8";
		}
		return contentType.substring(index + 8).replace("\"", "").split(";")[0].trim();
	}

	private static String read(InputStream in, String charset) throws Exception {
		Reader reader = new InputStreamReader(in, charset);
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}
}
