package com.fenvolin.log.filter;

import com.fenvolin.lib.log.LogEvent;

/**
 * 日志过滤器
 */
public interface LogFilter {

	/**
	 * 判断是否需要过滤掉这条日志
	 * 
	 * @return 返回true丢弃日志
	 */
	public boolean accept(LogEvent log);
}
