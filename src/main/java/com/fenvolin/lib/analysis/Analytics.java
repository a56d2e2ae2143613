package com.fenvolin.lib.analysis;

import android.content.Context;

/**
 * Entry point of the analysis module; work is posted to a background worker thread.
 */
public class Analytics {
	private static boolean needsInit = true;

	private static UserLogStore store;

	private static AnalysisThread worker;

	static boolean debug = false;

	/**
	 * Posts the identity setup task to the worker thread.
	 * <p>
	 * Note: reading the identity requires android.permission.WRITE_SETTINGS.
	 *
	 * @param context
	 *            The Context to use. Usually your Application or Activity object.
	 */
	public static void start(Context context) {
        if (context != null) {
            ensureWorkers(context);
            worker.post(new InitTask(context));
        }
	}
	/**
	 * Posts the idle task to the worker thread.
	 * 
	 * @param context
	 *            The Context to use. Usually your Application or Activity object.
	 */
	public static void stop(Context context) {
        if (context != null) {
            ensureWorkers(context);
            worker.post(new IdleTask(context));
        }
	}

	/**
	 *  Setup and retrieve user id and device identify information.
	 *  <p>
	 * @param context the application context .
	 */
	static void setupIdentity(Context context) {

        IdentityManager.checkIdentity(context);
        
        initOnce(context);
	}
	/**
	 * Callback run on the worker after stop is requested; currently does nothing.
	 * @param context the application context .
	 */
	static void onIdle(Context context) {
	}
	/**
	 * A procedure mark be called after first setting up.
	 * @param context the application context .
	 */
	private static void initOnce(Context context) {
		if(needsInit){
            IdentityManager.saveIfValid(context);
            
            // 记录启动日志
            store.recordLaunch();
		}
        needsInit = false;
    }
	/**
	 * Assure main workers be ready before using.
	 * @param context the application context .
	 */
    private static void ensureWorkers(Context context) {
        if (store == null) {
            store = UserLogStore.getInstance(context.getApplicationContext());
        }
        
        if (worker == null || worker.isStopped()) {
            worker = AnalysisThread.getInstance(context.getApplicationContext());
        }
    }
}
