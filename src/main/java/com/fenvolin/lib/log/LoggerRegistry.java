/*
 * Caches one Logger per name in a concurrent map and creates it on first request, with the name
 * "crashlog" producing a CrashLogger. flushAll, which AsyncLogWriter calls during teardown,
 * flushes every cached logger.
 */
package com.fenvolin.lib.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护所有的Logger对象
 */
public class LoggerRegistry {
	
	private static Map<String, Logger> loggers = null;
	
	static {
		loggers = new ConcurrentHashMap<String, Logger>();
	}
	
	public static Logger getDefaultLogger() {
		return getLogger(LogConfig.getAppName());
	}
	
	public static Logger getLogger(String name) {
		Logger logger = null;
		if (loggers.containsKey(name)) {
			logger = loggers.get(name);
		} else {
			logger = new Logger(name);
			// Only this exact name gets the crash variant; the plain Logger built just above is
			// discarded in that case.
			if ("crashlog".equals(name)) {
				logger = new CrashLogger("crashlog");
			}
			loggers.put(name, logger);
		}
		return logger;
	}

	public static void flushAll() {
		// 非同步访问，先copy一份，然后再调用
		List<Logger> loggers = getAllLoggers();
		if (null == loggers || loggers.size() == 0) {
			return;
		} else {
			for (int i = 0; i < loggers.size(); i++) {
				Logger logger = loggers.get(i);
				logger.flush();
			}
		}
	}

	public static List<Logger> getAllLoggers() {
		List<Logger> ret = new ArrayList<Logger>();
		for (Logger log : loggers.values()) {
			ret.add(log);
		}
		return ret;
	}
}
