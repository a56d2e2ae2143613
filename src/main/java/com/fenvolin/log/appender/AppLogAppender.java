/*
 * Picks the file that application log text is appended to. While an applog_ file under the log
 * directory stays below 5 MiB it is reused; otherwise a new file named after the current time is
 * used. FileAppender asks for this path on every write.
 */
package com.fenvolin.log.appender;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将log内容输出到/sdcard/ApplicationName/log/applog_*中
 */
public class AppLogAppender extends FileAppender {

	public AppLogAppender(String name) {
		super(name);
	}

	/**
	 * 生成一个以当前时间命名的新日志文件路径
	 */
	protected String newLogFilePath() {
		DateFormat format = new SimpleDateFormat("MM_dd_HH_mm_ss");
		return this.getLogDir() + File.separator + "applog_"
				+ format.format(new Date(System.currentTimeMillis()));
	}

	protected String getFilePrefix() {
		return "applog";
	}

	@Override
	protected String getLogFilePath() {
		File dir = new File(this.getLogDir());
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return newLogFilePath();
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.getName().startsWith(getFilePrefix() + "_")) {
				// 1024 * 1024 * 5 is 5,242,880 bytes, and the first matching file in listFiles
				// order wins; that order is unsorted.
				if (file.length() < 1024 * 1024 * 5) {
					return file.getAbsolutePath();
				}
			}
		}
		return newLogFilePath();
	}
}
