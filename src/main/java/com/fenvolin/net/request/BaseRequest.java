/*
 * Holds a request's URL, mode, query parameters and headers, and derives from them what the
 * transport reads: the full URL, a form-encoded body, a cache key and an id. Each construction
 * takes the next id from a shared counter and installs a DefaultRetryPolicy built with
 * getTimeout() as the response handler. It also picks up any override URL from NetContext. Every
 * parameter change recomputes the MD5 cache key, and getRequestUrl prefers the override URL over
 * getUrl.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.net.DefaultRetryPolicy;
import com.fenvolin.net.NetContext;
import com.fenvolin.net.ResponseHandler;
import com.fenvolin.lib.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class BaseRequest implements Request {

    protected static Logger log = Logger.getLogger("net");

    /**
     * Shared by all instances; incrementAndGet keeps ids unique across threads, and the first
     * request gets 1.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    private int mode;
    private String url;
    private String overrideUrl;
    private int priority;
    private int requestId;
    private String cacheKey;
    private ResponseHandler responseHandler;
    /**
     * An IdentityHashMap compares keys by reference, so two distinct String objects with the same
     * text are kept as separate entries.
     */
    private Map<String, String> queryParams;
    private Map<String, String> headers;
    /**
     * Filled by setHeader and read by getHeader. It is separate from headers, which only
     * addExtraHeader fills and getHeaders returns.
     */
    private Map<String, String> customHeaders = new HashMap<String, String>();

    public BaseRequest(Context context, String url) {
        // mode 0: GET
        this(context, 0, url);
    }

    public BaseRequest(Context context, int mode, String url) {
        this.requestId = counter.incrementAndGet();
        this.mode = mode;
        this.url = url;
        responseHandler = new DefaultRetryPolicy(getTimeout());

        if (context != null) {
            setOverrideUrl(NetContext.getOverrideUrl(context));
        }

        NetContext.setContext(context);
        updateCacheKey();
    }

    /**
     * Private, so the abstract updateCacheKey in EncryptedRequest does not override it. The hashed
     * text is getUrl() followed by key:value pairs. It reads the field directly rather than
     * getQueryParams(), so a subclass override of that method does not change the parameter part.
     */
    private void updateCacheKey() {
        StringBuffer sometext = new StringBuffer();
        if (!TextUtils.isEmpty(getUrl())) {
            sometext.append(getUrl());
        }

        Map<String, String> queryParams = this.queryParams;
        if (queryParams != null) {
            String key;
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                key = entry.getKey();
                sometext.append(key + ":" + queryParams.get(key));
            }
        }
        cacheKey = CodecUtil.md5(sometext.toString());
    }

    private void setOverrideUrl(String overrideUrl) {
        this.overrideUrl = overrideUrl;
    }

    private String buildUrl() {

        String path = url;
        String params = "";

        Map<String, String> queryParams = getQueryParams();
        if (queryParams == null || queryParams.size() == 0) {
            return path;
        }

        String value;
        Set<String> keys = queryParams.keySet();
        for (String key : keys) {
            value = queryParams.get(key);
            if(!TextUtils.isEmpty(value)){
                params = params + key + "=" + URLEncoder.encode(value) + "&";
            }
        }
        if (!TextUtils.isEmpty(params)) {
            // Drops the trailing "&" that the loop leaves behind.
            params = params.substring(0, params.length() - 1);
        }

        String fulPath = path + (path.indexOf("?") > 0 ? "&" : "?") + params;
        return fulPath;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void addQueryParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new IdentityHashMap<String, String>();
        }
        queryParams.put(key, value);
        // Recomputed after every change so that getCacheKey and equals reflect the new parameters.
        updateCacheKey();
    }

    public void addQueryParams(Map<String, String> params) {
        if (queryParams == null) {
            queryParams = new IdentityHashMap<String, String>();
        }

        // A null or empty map still creates the parameter map but leaves the cache key untouched.
        if (params == null || params.size() == 0) {
            return;
        }
        queryParams.putAll(params);
        updateCacheKey();
    }

    /**
     * Null keys are skipped and empty or null values become "", so {a:"1", b:null} encodes to
     * "a=1&b=". The substring removes the final "&". An unsupported charset name is rethrown as a
     * RuntimeException.
     */
    public byte[] encodeParams(Map<String, String> params, String paramsEncoding) {

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                String value = entry.getValue();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().substring(0, encodedParams.length() - 1).getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public String getHeader(String key) {
        return customHeaders.get(key);
    }

    public void addExtraHeader(String key,String value){
        if(headers == null){
            headers = new HashMap<String, String>();
        }

        headers.put(key,value);
    }

    public void setHeader(String key,String value){
        // Blank keys or values are ignored without storing anything.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
            return;
        }
        customHeaders.put(key,value);
    }

    public Map<String, String> getHeaders(){
        return headers;
    }

    @Override
    public boolean equals(Object obj) {
        // Two requests are equal when their cache keys match; their ids play no part.
        if (!(obj instanceof BaseRequest)) {
            return false;
        }

        BaseRequest it = (BaseRequest) obj;
        return getCacheKey().equals(it.getCacheKey());
    }

    @Override
    public final int getRequestId() {
        return requestId;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getCacheKey() {
        return !TextUtils.isEmpty(cacheKey) ? cacheKey : getUrl();
    }

    /**
     * GET requests (mode 0) take buildUrl's result with the query parameters appended. Other modes
     * send the parameters through getBody. A null or empty url yields null.
     */
    @Override
    public String getUrl() {

        String fullPath = null;
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                String domain = null;
                fullPath = "http://" + domain;
            }

            // GET requests carry their parameters in the query string
            if (getMode() == 0) {
                fullPath = buildUrl();
            }

            if (TextUtils.isEmpty(fullPath)) {
                fullPath = url;
            }
        }
        return fullPath;
    }

    public int getMode() {
        return mode;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    @Override
    public HttpEntity getBody() {
        Map<String, String> params = getQueryParams();

        // Only a non-empty parameter map yields a body, encoded in getCharset's encoding (UTF-8
        // here). For mode 0 the same parameters also appear in the URL.
        if (params != null && params.size() > 0) {
            byte[] bodyContent = encodeParams(params, getCharset());
            return new ByteArrayEntity(bodyContent);
        }
        return null;
    }

    public String getCharset() {
        return "UTF-8";
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + getCharset();
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public int getTimeout() {
        return 15 * 1000;
    }

    @Override
    public final String getRequestUrl() {
        // The override URL, set from NetContext at construction, wins over the computed URL.
        return overrideUrl != null ? overrideUrl : getUrl();
    }
}
