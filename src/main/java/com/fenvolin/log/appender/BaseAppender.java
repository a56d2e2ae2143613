/*
 * Runs each log event through an optional filter and a formatter, then passes the event and its
 * text to a subclass's doAppend. append is synchronized on the appender, so calls to doAppend made
 * through it never overlap.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;

import com.fenvolin.lib.log.LogEvent;
import com.fenvolin.log.filter.LogFilter;
import com.fenvolin.log.formatter.DefaultFormatter;
import com.fenvolin.log.formatter.LogFormatter;

/**
 * 日志输出器基类
 */
public abstract class BaseAppender {
	private LogFilter filter;
	private LogFormatter formatter;
	private String name;
	
	
	public BaseAppender(String name){
		this.name = name;
		setFormatter(new DefaultFormatter());
	}
	

	/**
	 * 获取输出器名称
	 */
	public String getName(){
		return name;
	}

	
	public void setFormatter(LogFormatter formatter){
		this.formatter = formatter;
	}
	
	public synchronized void append(LogEvent log){
		// A filter whose accept returns true drops the event; with no filter set, every event
		// passes.
		if(filter == null || !filter.accept(log)){
			String text = null;
			if(formatter != null){
				text = formatter.format2(log);
			}
			// 如果格式化失败，使用默认的格式
			if(TextUtils.isEmpty(text)){
				text = log.message;
			}
			doAppend(log, text);
		}
	}
	
	protected abstract void doAppend(LogEvent log, String text);
	
	public boolean isBuffered(){
		return false;
	}
	
	public void flush(){
		
	}
}
