package com.fenvolin.lib.analysis;

import android.content.Context;

/**
 * Runs the idle callback on the worker thread.
 * <p>
 *
 */
final class IdleTask implements Runnable {
	final Context context;
	IdleTask(Context context){
		this.context = context;
	}
    @Override
    public void run() {
        Analytics.onIdle(this.context.getApplicationContext());
    }
}
