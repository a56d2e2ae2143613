/*
 * Callable whose call runs the subclass's execute between the listener's start and end
 * notifications.
 */
package com.elvevik.gou.cache;

import java.util.concurrent.Callable;

/**
 * 任务
 */
public abstract class TaskCallable<V> implements Callable<V> {

	/**
	 * call never reads this flag; execute implementations must check it themselves to stop early.
	 */
	protected boolean cancelled = false;
	
	private TaskListener listener;
	
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	protected abstract V execute();

	@Override
	public V call() throws Exception {
		if(listener != null) listener.onTaskStart();
		V v = execute();
		if(listener != null) listener.onTaskEnd();
		return v;
	}

	public interface TaskListener {
		void onTaskStart();
		
		void onTaskEnd();
	}
}
