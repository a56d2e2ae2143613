/*
 * Holds named appenders in a concurrent map: name lookups serve the background writer, and
 * getAppenders gives Logger a snapshot list to dispatch to.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.BaseAppender;
import com.fenvolin.log.appender.LogcatAppender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护所有的log Appender
 */
public final class AppenderRegistry {

	private static Map<String, BaseAppender> appenders = new ConcurrentHashMap<String, BaseAppender>();

	public static BaseAppender getAppender(String appenderName) {
		BaseAppender appender = appenders.get(appenderName);
		return appender;
	}

	public static List<BaseAppender> getAppenders() {
		List<BaseAppender> ret = new ArrayList<BaseAppender>();
		for (BaseAppender appender : appenders.values()) {
			ret.add(appender);
		}
		// With nothing registered, a new LogcatAppender named "append_console" is returned so
		// events still reach an output; it is not stored in the map, so getAppender cannot find it
		// by name.
		if (ret == null || ret.size() == 0) {
			ret.add(new LogcatAppender("append_console"));
		}

		return ret;
	}
}
