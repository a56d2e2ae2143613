/*
 * Logger variant that dispatches only to a new CrashAppender named "crashlog", built on each call
 * instead of taken from the registry; LoggerRegistry returns it for that exact name.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.BaseAppender;
import com.fenvolin.log.appender.CrashAppender;

import java.util.ArrayList;
import java.util.List;

/**
 * 专门用来记录Crash日志的Logger
 */
class CrashLogger extends Logger {

	public CrashLogger(String name) {
		super(name);
	}

	@Override
	protected List<BaseAppender> getAppenders() {
		List<BaseAppender> appenders = new ArrayList<BaseAppender>();
		appenders.add(new CrashAppender("crashlog"));
		return appenders;
	}

}
