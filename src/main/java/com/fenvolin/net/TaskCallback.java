/*
 * Holds the task only weakly, so checking cancellation never keeps it alive; once the task is
 * collected it counts as cancelled.
 */
package com.fenvolin.net;

import java.lang.ref.WeakReference;

/**
 * 任务回调
 */
public class TaskCallback {
    public WeakReference<Task> callbackRef;
    public TaskCallback(Task task) {
        callbackRef = new WeakReference<Task>(task);
    }

    public boolean isCancelled() {
        return callbackRef.get() == null ? true : callbackRef.get().isCancelled();
    }

}
