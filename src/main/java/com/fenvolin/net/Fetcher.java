/*
 * Contract for running a Request to an Apache HttpResponse and for cancelling it.
 */
package com.fenvolin.net;

import com.fenvolin.net.request.Request;

import org.apache.http.HttpResponse;

interface Fetcher {
	
	/**
	 * 执行请求
	 * @param request
	 * @return
	 */
	public HttpResponse execute(Request request) throws Exception;
	
	/**
	 * 取消请求
	 */
	public void cancel();
}
