/*
 * Writes internal diagnostics straight to logcat, bypassing appenders and the enabled flag, under
 * a tag read once at class load.
 */
package com.fenvolin.lib.log;

import android.util.Log;

/**
 * SDK内部日志
 */
public class AppLog {

	private static final String TAG = LogConfig.getAppName();

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
