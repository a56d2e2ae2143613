/*
 * Crash-log variant of AppLogAppender whose files are prefixed crashlog_. Because shouldFlushNow
 * returns true, FileAppender writes each event to disk as soon as it arrives instead of waiting
 * for 5 KB.
 */
package com.fenvolin.log.appender;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将log内容输出到/sdcard/ApplicationName/log/crashlog_*中
 */
public class CrashAppender extends AppLogAppender {

	public CrashAppender(String name) {
		super(name);
	}

	@Override
	public boolean isBuffered() {
		// 关闭缓存
		return false;
	}

	@Override
	protected String newLogFilePath() {
		DateFormat format = new SimpleDateFormat("MM_dd_HH_mm_ss");
		return this.getLogDir() + File.separator + "crashlog_"
				+ format.format(new Date(System.currentTimeMillis()));
	}

	@Override
	protected boolean shouldFlushNow() {
		return true;
	}

	@Override
	protected String getFilePrefix() {
		return "crashlog";
	}
}
