/*
 * Describes one outgoing request as mutable state that an HttpExecutor reads when it runs the
 * request. The state is the target URL, a timeout, a cacheable flag, query parameters, optional
 * headers and a body. Callers fill it through the constructors and setters before passing it to
 * execute.
 */
package com.elvevik.gou.http;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    protected static final Logger logger = LoggerFactory.getLogger("request");
    private String url;
    private int timeout = 0;
    private boolean cacheable;
    /**
     * Never null. addParams merges into this map, so a later call overwrites earlier values for
     * equal keys, and a null argument is ignored.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, Object> extras = new HashMap<String, Object>();
    /**
     * Stays null until setCustomHeaders is called. The given map is stored as is, and getHeaders
     * returns the same object.
     */
    private Map<String, String> customHeaders = null;
    private String body = null;
    private int method = 1;

    public HttpRequest(String url){
    	this(url, 0);
    }
    
    public HttpRequest(String url,int timeout){
    	this.url = url;
    	this.timeout = timeout;
    }
    
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public void setCacheable(final boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void addParams(final Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }
    public Map<String, String> getHeaders() {
		return getCustomHeaders();
	}
    public void setCustomHeaders(final Map<String, String> customHeaders) {
    	this.customHeaders = customHeaders;
    }
    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    public int getMethod() {
        return method;
    }

    public boolean isCacheable() {
        return cacheable;
    }
}
