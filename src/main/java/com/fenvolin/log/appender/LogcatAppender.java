/*
 * Writes each formatted event to Logcat at the priority matching its level. The tag is the event's
 * logger name or, when that is empty, the application name.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.AppLog;
import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.log.LogEvent;
import com.fenvolin.lib.log.LogLevel;

/**
 * 输出日志到Logcat
 */
public class LogcatAppender extends BaseAppender{
	/**
	 * Read once when the class is initialised, so a later change to the configured app name never
	 * reaches this tag.
	 */
	private static final String defaultTag = LogConfig.getAppName();
	
	public LogcatAppender(String name){
		super(name);
	}

	@Override
	protected void doAppend(LogEvent log, String text) {
		if(log == null){
			AppLog.error("log is null so can't output");
			return;
		}
		
		String tag = null;
		if(TextUtils.isEmpty(log.loggerName)){
			tag = defaultTag;
		}else{
			tag = log.loggerName;
		}
		// Levels other than these five produce no Logcat output.
		if(log.level.equals(LogLevel.VERBOSE)){
			Log.v(tag, text);
		}else if(log.level.equals(LogLevel.DEBUG)){
			Log.d(tag, text);
		}else if(log.level.equals(LogLevel.INFO)){
			Log.i(tag, text);
		}else if(log.level.equals(LogLevel.WARN)){
			Log.w(tag, text);
		}else if(log.level.equals(LogLevel.ERROR)){
			Log.e(tag, text);
		}
	}
}
