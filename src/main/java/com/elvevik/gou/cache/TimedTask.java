/*
 * Priority task that reports its running time to PageTracker. The constructor registers the task
 * as its callable's listener, so call reports start and end under the task's context and pool
 * type.
 */
package com.elvevik.gou.cache;

import android.content.Context;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.concurrent.TimeUnit;

public abstract class TimedTask<V> extends PriorityTask<V> implements TaskCallable.TaskListener {

	protected final static Logger logger = LoggerFactory.getLogger("task");

	private Context context;
	
	private TaskCallable<V> callable;
	
	public TimedTask(Context context, String executeType, String poolType, TaskCallable<V> callable) {
		super(executeType, poolType, callable);
		this.context = context;
		this.callable = callable;
		callable.setListener(this);
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean cancelled = super.cancel(mayInterruptIfRunning);
		callable.setCancelled(true);
		// Any exception thrown by get is logged and swallowed. onTaskEnd then runs, so PageTracker
		// hears of the end even if execute never returned.
		try {
			//interrupt task by furture task timeout
			get(1, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("interrup task by furture task timeout");
		}
		
		onTaskEnd();
		return cancelled;
	}
	
	@Override
	public void onTaskStart() {
		PageTracker.startTask(context, getPoolType(), this);
	}
	
	@Override
	public void onTaskEnd() {
		PageTracker.endTask(context, getPoolType(), this);
	}
}
