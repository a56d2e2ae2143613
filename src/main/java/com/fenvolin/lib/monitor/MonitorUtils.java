/*
 * Helpers for the monitor package: a shared "monitor" logger, a two-line exception summary, a
 * network check, the distribution channel from manifest metadata, and the current process name.
 */
package com.fenvolin.lib.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Monitor工具类，提供常见的方法
 */
class MonitorUtils {
	
	private static Logger logger = getMonitorLogger();
	
	/**
	 * 获得Monitor Logger
	 * 
	 * @return
	 */
	public static Logger getMonitorLogger() {
		return LoggerRegistry.getLogger("monitor");
	}
	
	/**
	 * 将异常(有cause时取cause)的前两行输出为字符串
	 * 
	 * @param t
	 * @return
	 */
	public static String formatThrowable(Throwable t) {
		// A null throwable gives "unknown". Only one level of cause is unwrapped, so for A caused
		// by B caused by C the summary starts from B.
		if (t == null) {
			return "unknown";
		}
		StringWriter stringWriter = new StringWriter();
		if (t.getCause() != null) {
			t = t.getCause();
		}
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(stringWriter);
			t.printStackTrace(writer);
			writer.flush();
		} finally {
			writer.close();
		}

		StringBuffer strBuf = new StringBuffer();
		// Keeps the first two printed lines, each followed by a space, usually the exception line
		// and its top frame, e.g. "java.lang.IllegalStateException: bad \tat
		// com.x.Foo.run(Foo.java:10) ".
		String[] lines = stringWriter.toString().split("\n");
		if (lines == null) {
			return t.getMessage();
		}
		for (int i = 0; i < Math.min(2, lines.length); i++) {
			strBuf.append(lines[i] + " ");
		}
		return strBuf.toString();
	}
	
	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		// Defaults to available: a null context or any exception from the system service leaves it
		// true. It turns false only when there is no active network, or the active one is neither
		// available nor connected.
		boolean retVal = true;
		try {
			if (ctx != null) {
				ConnectivityManager mgr = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = mgr.getActiveNetworkInfo();
				if (netInfo == null) {
					retVal = false;
				} else if (!netInfo.isAvailable() && !netInfo.isConnected()) {
					retVal = false;
				}
			}

		} catch (Exception e) {
		}
		return retVal;
	}
	
	public static String getChannel(Context c) {
		PackageManager pm = c.getPackageManager();
		try {
			final ApplicationInfo appInfo = pm.getApplicationInfo(
					c.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the "KD_CHANNEL" meta-data; a missing, empty or unreadable value falls back to
			// "default_channel".
			String channel = appInfo.metaData == null ? null
					: appInfo.metaData.getString("KD_CHANNEL");
			if (!TextUtils.isEmpty(channel))
				return channel;
		} catch (NameNotFoundException e) {
			logger.error("obtain app channel error", e);
		}
		return "default_channel";
	}
	
	/**
	 * 获取当前进程名称
	 * 
	 * 
	 * @param context
	 * @return
	 */
	public static String getProcessName(Context context) {
		// Matches this process's pid against the running app processes and returns null when no
		// entry matches.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
}
