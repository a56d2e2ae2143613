/*
 * Application base that installs CrashHandler as the process-wide uncaught-exception handler at
 * startup.
 */
package com.elvevik.gou.application;

import android.app.Application;

public class CrashApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();

		// 注册崩溃异常处理类
		new CrashHandler().register();
	}

}
