/*
 * Builds a LogEvent for each call, tagged with the caller's class and position read from the
 * stack, and fans it out to appenders: buffered ones go through AsyncLogWriter's background
 * thread, and the rest are appended inline on the calling thread. Each public entry point checks
 * LogConfig's enabled flag first. Exceptions raised while writing are caught and reported through
 * AppLog rather than passed to the caller. Subclasses change the target set by overriding
 * getAppenders, as CrashLogger does.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.BaseAppender;

import java.util.List;

public class Logger {

	private String name;

	public Logger(String name) {
		this.name = name;
	}

	/**
	 * 创建日志事件
	 * 
	 * @param level
	 * @param msg
	 * @param locationInfo
	 * @return
	 */
	private LogEvent createEvent(LogLevel level, String msg,
			StackLocation locationInfo) {

		LogEvent event = new LogEvent();
		// locationInfo must be non-null here, and the class name comes from the resolved caller
		// frame.
		event.className = locationInfo.className;
		event.level = level;
		event.loggerName = name;
		event.message = msg;
		event.threadName = Thread.currentThread().getName();
		event.location = locationInfo;
		event.timeMillis = System.currentTimeMillis();

		return event;
	}

	public static Logger getLogger(String name) {
		return LoggerRegistry.getLogger(name);
	}

	private void dispatch(LogEvent event) {
		List<BaseAppender> appenders = getAppenders();
		if (null == appenders || appenders.size() == 0) {
			AppLog.error("can't find any appender please check");
		} else {
			for (int i = 0; i < appenders.size(); i++) {
				BaseAppender appender = appenders.get(i);
				// A buffered appender is reached later only by name through
				// AppenderRegistry.getAppender, so one it cannot find has the event dropped on the
				// worker thread.
				if (appender.isBuffered()) {
					AsyncLogWriter.getInstance().enqueue(appender.getName(),
							event);
				} else {
					appender.append(event);
				}
			}
		}
	}

	/**
	 * 记录数据到日志里
	 * 
	 * @param level
	 * @param msg
	 * @param t
	 */
	private void write(LogLevel level, Object msg, Throwable t) { // NOPMD

		try {
			StackTraceElement stackTraceElement;
			if (t == null) {
				// Index 3 skips this library's own frames for the wrapper methods, e.g. debug ->
				// log -> write: frame 0 is write, 1 is log, 2 is debug and 3 is the user's call
				// site.
				stackTraceElement = new Throwable().getStackTrace()[3];
			} else {
				// With a throwable, the position comes from frame 1 of its own trace rather than
				// from this call; a trace shorter than two frames throws an index exception, which
				// is caught below.
				stackTraceElement = t.getStackTrace()[1];
			}

			StackLocation li = new StackLocation(stackTraceElement, t);
			LogEvent event = createEvent(level, msg == null ? "null"
					: msg.toString(), li);
			dispatch(event);
		} catch (Exception e) {
			AppLog.error("output log error", e);
		}
	}

	private boolean isEnabled() {
		return LogConfig.isEnabled();
	}

	protected List<BaseAppender> getAppenders() {
		return AppenderRegistry.getAppenders();
	}

	public void log(LogLevel level, Object msg) {
		if (!isEnabled()) {
			return;
		}

		write(level, msg, null);
	}

	public void debug(Object msg) {
		if (!isEnabled()) {
			return;
		}

		log(LogLevel.DEBUG, msg);
	}

	public void error(Object msg, Throwable t) {
		if (!isEnabled()) {
			return;
		}

		write(LogLevel.ERROR, msg, t);
	}

	/**
	 * Flushes on the calling thread and does not wait for events still queued on the background
	 * writer.
	 */
	public void flush() {
		List<BaseAppender> appenders = getAppenders();
		if (null == appenders || appenders.size() == 0) {
			return;
		}
		for (int i = 0; i < appenders.size(); i++) {
			BaseAppender appender = appenders.get(i);
			appender.flush();
		}
	}

	public void error(Object msg) {
		if (!isEnabled()) {
			return;
		}
		log(LogLevel.ERROR, msg);
	}

	public void verbose(Object msg) {
		if (!isEnabled()) {
			return;
		}
		log(LogLevel.VERBOSE, msg);
	}

}
