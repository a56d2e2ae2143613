/*
 * Runs all push background work on one shared thread.
 */
package com.fenvolin.lib.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {

	/**
	 * One thread runs tasks one at a time in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}

}
