package com.fenvolin.lib.log;

import android.content.Context;

public class LogConfig {
	
	/**
	 * Global switch checked by every Logger level method; on by default.
	 */
	private static boolean enabled = true;
	
	private static Context appContext;
	
	public static void setEnabled(boolean enabled) {
		LogConfig.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Last segment of the package name, e.g. "com.fenvolin.weishop" gives "weishop". Gives "fenvolin"
	 * when no context is set.
	 */
	public static String getAppName() {
		String appName = null;
		if (null == appContext) {
			appName = "fenvolin";
		} else {
			String packageName = appContext.getPackageName();
			appName = packageName.substring(packageName.lastIndexOf(".") + 1,
					packageName.length());
		}
		return appName;
	}
}
