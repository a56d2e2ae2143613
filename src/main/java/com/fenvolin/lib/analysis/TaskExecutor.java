/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread.
 */
package com.fenvolin.lib.analysis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task){
        executor.execute(task);
    }
}
