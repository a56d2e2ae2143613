/*
 * Posted 100 ms later by BitmapLoader.obtainImage when its URL is already downloading; it
 * resubmits the prepared LoadTask through TaskExecutor.executeWithDedup.
 */
package com.elvevik.gou.cache;

class DelayedRetryRunnable implements Runnable
{
	final BitmapLoader outer;
	final ImageLoader.LoadTask task;
	
	DelayedRetryRunnable(BitmapLoader outer, ImageLoader.LoadTask task)
	{
		this.outer = outer;
		this.task = task;
	}
	
	@Override
	public void run()
	{
		TaskExecutor.getInstance().executeWithDedup(task, true);
	}
}
