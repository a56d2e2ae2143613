/*
 * Helpers for finding the current process's name and for posting work to the main thread.
 */
package com.fenvolin.lib.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

public class ProcessUtils {

	private static final Logger logger = LoggerRegistry.getLogger("kdpush");

	/**
	 * Bound to the main looper when the class loads, so posted tasks run on the main thread
	 * whichever thread posts them.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static String getProcessName(Context context) {
		String processName = null;

		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the running process entries against this process's pid; null is returned when no
		// entry matches.
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				processName = info.processName;
				break;
			}
		}

		return processName;
	}

	public static void runOnMainThread(Runnable task) {
		// Even with zero delay the task is queued, not run inline.
		runOnMainThreadDelayed(task, 0);
	}

	public static void runOnMainThreadDelayed(Runnable task, long delay) {
		mainHandler.postDelayed(task, delay);
	}

}
