package com.fenvolin.lib.analysis;

import android.content.Context;

/**
 * Runs the identity setup on the worker thread.
 * <p>
 *
 */
final class InitTask implements Runnable {
	final Context context;
	InitTask(Context context){
		this.context = context;
	}
    @Override
    public void run() {
        Analytics.setupIdentity(this.context.getApplicationContext());
    }
}
