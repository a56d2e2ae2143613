/*
 * Static front over a single pluggable Reporter. Each call is forwarded once setReporter has
 * supplied a reporter; before that it does nothing or returns a neutral value. Calls made before
 * setReporter are not queued, so they are lost.
 */
package com.fenvolin.lib.monitor;

import java.util.Map;

/**
 * Monitor类只是一个门面类，具体逻辑委托给Reporter
 */
public class Monitor {
	
	/**
	 * Plain static field with no synchronization, so setReporter is best called during startup
	 * before reports begin.
	 */
	private static Reporter reporter = null;

	public static void setReporter(Reporter reporter) {
		Monitor.reporter = reporter;
	}
	
	/**
	 * 上报错误
	 * 
	 * @param type
	 * @param extra
	 */
	public static void reportError(ErrorTypes.ErrorType type, Map<String, String> extra) {
		if (reporter != null) {
			reporter.reportError(type, extra);
		}
	}
	
	/**
	 * 上报请求信息
	 * 
	 * @param request
	 */
	public static void reportRequest(RequestInfo request) {
		if (reporter != null) {
			reporter.reportRequest(request);
		}
	}
	
	/**
	 * 上报ERROR错误次数
	 *
	 * @param entry
	 */
	public static void reportErrorCount(ErrorEntry entry) {
		if (reporter != null) {
			reporter.reportErrorCount(entry);
		}
	}
	
	/**
	 * 上报错误
	 * 
	 * @param msg
	 */
	public static void reportError(String msg) {
		if (reporter != null) {
			reporter.reportError(msg);
		}
	}
	
	/**
	 * 上报页面事件
	 * 
	 * @param eventId
	 * @param kvMap
	 */
	public static void reportEvent(String eventId, Map<String, String> kvMap) {
		if (reporter != null) {
			reporter.reportEvent(eventId, kvMap);
		}
	}
	
	/**
	 * 判断Monitor是否已经初始化
	 * 
	 * @return
	 */
	public static boolean isReady() {
		// Ready only means that a reporter was set, not that its SDK has initialized.
		if (reporter != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 区分URL用于上报，图片URL为10，其他URL为1
	 * 
	 * @param url
	 * @return
	 */
	public static int classifyUrl(String url) {
		if (reporter != null) {
			return reporter.classifyUrl(url);
		}
		
		// 0 means no reporter, the same value MtaReporter.classifyUrl gives for an empty URL.
		return 0;
	}
	
	/**
	 * 上报session
	 * 
	 */
	public static void reportSession() {
		if (reporter != null) {
			reporter.reportSession();
		}
	}
	
	public static void reportBackgroundEvent(String eventId,
			Map<String, String> kvMap) {
		if (reporter != null) {
			reporter.reportBackgroundEvent(eventId, kvMap);
		}
	}
	
	/**
	 * 将已经收集的统计数据flush
	 * 
	 */
	public static void flushReports() {
		if (reporter != null) {
			reporter.flushReports();
		}
	}
	
	/**
	 * 判断是否是图片URL
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isImageUrl(String url) {
		if (reporter != null) {
			return reporter.isImageUrl(url);
		}
		
		// Without a reporter, no URL counts as an image.
		return false;
	}
}
