/*
 * Mutable record of one network request, read field by field by MtaClient.reportRequest.
 */
package com.fenvolin.lib.monitor;

/**
 * 请求参数，用于上报请求相关的状况
 */
public class RequestInfo {

	public String url;
	
	public long startTime;
	
	public long endTime;
	
	public long size;
	
	public int code;
	
	public int retryCount;
}
