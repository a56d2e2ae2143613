/*
 * Gathers formatted log text in a memory buffer and appends it to a file on external storage. The
 * write happens once the buffer reaches 5 KB, or at once when a subclass's shouldFlushNow returns
 * true, and flush writes whatever remains. Subclasses choose the target through getLogFilePath and
 * getLogDir, which are read again on every write.
 */
package com.fenvolin.log.appender;

import android.os.Environment;
import android.text.TextUtils;

import com.fenvolin.lib.log.AppLog;
import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.log.LogEvent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 本地文件日志输出器
 */
public class FileAppender extends BaseAppender {
	/**
	 * 临时缓冲的日志
	 */
	private StringBuffer buffer = new StringBuffer();

	public FileAppender(String name) {
		super(name);
	}

	private void ensureDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private void writeToFile(byte[] data) {
		String fileName = getLogFilePath();
		if (!TextUtils.isEmpty(fileName)) {
			// The path is resolved before the directory is created, so getLogFilePath has to cope
			// with a log directory that does not exist yet.
			ensureDir(getLogDir());
			FileOutputStream outputStream = null;
			try {
				// Opened in append mode, so each write adds to the end of the file instead of
				// replacing it.
				outputStream = new FileOutputStream(fileName, true);
				outputStream.write(data, 0, data.length);
				outputStream.flush();
			} catch (Exception ex) {
				AppLog.error("can't write log，error：" + ex);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			AppLog.error("can't crate log file, plaese check");
		}
	}

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 执行日志输出
	 */
	@Override
	protected void doAppend(LogEvent log, String text) {
		if (log == null) {
			AppLog.error("log is null so can't output");
			return;
		}
		// Events that arrive before the app context is configured, or while storage is not
		// mounted, are dropped rather than buffered.
		if (LogConfig.getAppContext() == null) {
			AppLog.error("You should call LoggerConfig.getContext() before use FileLogAppender");
			return;
		}
		if (!isSdCardMounted()) {
			AppLog.error("can't output log to File because SD Card is not ready ");
			return;
		}
		buffer.append(text);
		// The whole buffer is re-encoded with the platform default charset on each call. Against
		// the 5 * 1024 = 5,120 byte threshold, short lines pile up until their combined size
		// reaches it.
		byte[] bytes = buffer.toString().getBytes();
		if (shouldFlushNow() || bytes.length >= 1024 * 5) {
			writeToFile(bytes);
			buffer.delete(0, buffer.length());
		}
	}

	@Override
	public boolean isBuffered() {
		// 开启缓存
		return true;
	}

	@Override
	public void flush() {
		if (buffer != null && buffer.length() > 0) {
			writeToFile(buffer.toString().getBytes());
			buffer.delete(0, buffer.length());
			AppLog.debug("flush cache log to file");
		}
	}

	protected boolean shouldFlushNow() {
		return false;
	}

	protected String getLogFilePath() {
		return this.getLogDir() + File.separator + "applog";
	}

	protected String getLogDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + LogConfig.getAppName() + File.separator
				+ "log";
	}
}
