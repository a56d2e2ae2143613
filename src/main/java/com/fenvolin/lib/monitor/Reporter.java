package com.fenvolin.lib.monitor;

import java.util.Map;

/**
 * 上报实现接口
 */
public interface Reporter {

	/**
	 * 上报session
	 * 
	 */
	public void reportSession();
	
	/**
	 * 上报错误
	 * 
	 * @param type
	 * @param extra
	 */
	public void reportError(ErrorTypes.ErrorType type, Map<String, String> extra);
	
	/**
	 * 上报请求信息
	 * 
	 * @param request
	 */
	public void reportRequest(RequestInfo request);
	
	/**
	 * 上报ERROR错误次数
	 * 
	 * @param entry
	 */
	public void reportErrorCount(ErrorEntry entry);
	
	/**
	 * 上报错误
	 * 
	 * @param msg
	 */
	public void reportError(String msg);
	
	/**
	 * 上报页面事件
	 * 
	 * @param eventId
	 * @param map
	 */
	public void reportEvent(String eventId, Map<String, String> map);
	
	/**
	 * 区分URL用于上报，图片URL为10，其他URL为1
	 * 
	 * @param url
	 * @return
	 */
	public int classifyUrl(String url);
	
	/**
	 * 将已经收集的统计数据flush
	 * 
	 */
	public void flushReports();
	
	/**
	 * 上报后台页面事件
	 * 
	 * @param eventId
	 * @param map
	 */
	public void reportBackgroundEvent(String eventId, Map<String, String> map);
	
	/**
	 * 判断是否是图片URL
	 * 
	 * @param url
	 * @return
	 */
	public boolean isImageUrl(String url);
}
