/*
 * Lifecycle callbacks for a request: it is notified at start, and on error it may rethrow the
 * NetException.
 */
package com.fenvolin.net;

import com.fenvolin.net.error.NetException;
import com.fenvolin.net.request.Request;

public interface ResponseHandler {
	/**
	* 请求开始
	*/
	public void onRequestStart(Request request);
	
	/**
	* 请求出错
	*/
	
	public void onRequestError(Request request,NetException ex) throws NetException;
}
