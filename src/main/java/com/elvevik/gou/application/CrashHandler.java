/*
 * Handles uncaught exceptions for the whole process. register saves the current default handler
 * and installs itself in its place. uncaughtException then writes a timestamped stack trace
 * through FileStorage and either hands off to the saved handler or kills the process. register
 * must run before a crash for any of this to apply.
 */
package com.elvevik.gou.application;

import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
    protected final static Logger logger = LoggerFactory.getLogger("fenvolin");

	private Thread.UncaughtExceptionHandler defaultHandler;

	public void register() {
		// Saved before it is replaced, because the debug branch of uncaughtException delegates to
		// it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);	
	}

	/**
	 * 异常处理，将带时间的异常堆栈写入崩溃日志
	 * 
	 * @return true表示已记录，写入失败返回false
	 */
	public boolean handleException(Throwable ex) {
		boolean ret = true;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String content = sw.toString();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The bracketed timestamp line comes before the trace, and the trailing newline
			// separates entries in the crash log.
			content = "[---" + df.format(new Date()) + "---]\n" + content +"\n";
			FileStorage.writeCrashLog(content);
		} catch (Exception e) {
			logger.exception("commit error log error",e);
			ret = false;
		}

		return ret;
	}

	/**
	 * 这里接管崩溃异常处理，比普通的handleException处理方式增加了退出动作。
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);

		// DEV 
		if (LoggerFactory.enabled) {
			// 如果开启了Debug，则弹出系统崩溃框
			defaultHandler.uncaughtException(thread, ex);			
		} else {
			// RELEASE 
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
