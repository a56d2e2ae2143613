package com.elvevik.gou.intercept;

/**
 * What UrlInterceptor made of one request: type 0 serves the content as the response body,
 * type 1 loads the content (a URL) into the WebView instead.
 */
public class InterceptResult {
	public static final int TYPE_CONTENT = 0;
	public static final int TYPE_LOAD_URL = 1;

	private static final String DEFAULT_MIME_TYPE = "text/html";

	private final int type;
	private final String content;
	private final String mimeType;

	public InterceptResult(int type, String content, String mimeType) {
		this.type = type;
		this.content = content;
		this.mimeType = mimeType;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getMimeType() {
		return getContentTypeOrDefault();
	}

	public String getContentTypeOrDefault() {
		return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
	}
}
