/*
 * Static switches read by the reporters: enabled gates crash reporting, and debug allows uploads
 * while LogConfig logging is on.
 */
package com.fenvolin.lib.monitor;

public class MonitorConfig {

	private static boolean enabled = true;
	private static boolean debug = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDebug() {
		return debug;
	}

}
