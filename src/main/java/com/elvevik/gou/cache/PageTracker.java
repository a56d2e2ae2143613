package com.elvevik.gou.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Remembers the tasks each page (Context) runs, so a page that goes away cancels them. Pools are
 * given as bit masks: 1 is the priority pool, 2 the single pool, 3 both.
 */
public final class PageTracker {

	// tracked pools of each page
	private static final Map<Context, Integer> pages = new WeakHashMap<Context, Integer>();

	private static final Map<Context, Set<TimedTask<?>>> running = new WeakHashMap<Context, Set<TimedTask<?>>>();

	public static synchronized void track(Context context, int pools) {
		Integer old = pages.get(context);
		pages.put(context, old == null ? pools : old | pools);
	}

	/**
	 * Only tasks in a pool the page tracks are kept. Tasks are told apart by identity, since
	 * PriorityTask.equals compares types.
	 */
	public static synchronized void startTask(Context context, int poolType, TimedTask<?> task) {
		Integer pools = pages.get(context);
		if (pools == null || (pools & poolType) == 0) {
			return;
		}
		Set<TimedTask<?>> tasks = running.get(context);
		if (tasks == null) {
			tasks = Collections.newSetFromMap(new IdentityHashMap<TimedTask<?>, Boolean>());
			running.put(context, tasks);
		}
		tasks.add(task);
	}

	public static synchronized void endTask(Context context, int poolType, TimedTask<?> task) {
		Set<TimedTask<?>> tasks = running.get(context);
		if (tasks != null) {
			tasks.remove(task);
		}
	}

	/**
	 * Cancels the page's running tasks in these pools and drops its queued ones.
	 */
	public static void release(Context context, int pools) {
		List<TimedTask<?>> cancel = new ArrayList<TimedTask<?>>();
		synchronized (PageTracker.class) {
			Set<TimedTask<?>> tasks = running.get(context);
			if (tasks != null) {
				for (TimedTask<?> task : tasks) {
					if ((task.getPoolType() & pools) != 0) {
						cancel.add(task);
					}
				}
			}
		}
		// cancel calls endTask, so it runs outside the lock's iteration
		for (TimedTask<?> task : cancel) {
			task.cancel(true);
		}
		for (int pool = 1; pool <= 2; pool <<= 1) {
			if ((pools & pool) != 0) {
				TaskExecutor.getInstance().cancelTasksForContext(context, pool);
			}
		}
	}
}
