/*
 * Application entry point; CrashApplication's onCreate installs the crash handler first. It then
 * stores itself as the app context, reads a custom package name and sets up security, logging,
 * common request parameters and statistics reporting. It holds a lazily created
 * LocalBroadcastManager for the app-exit broadcast. Only a thread named WebViewCoreThread is given
 * the custom package name.
 */
package com.elvevik.gou.application;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.fenvolin.util.SafeConfig;
import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.monitor.Monitor;
import com.fenvolin.lib.monitor.MtaReporter;
import com.fenvolin.net.CommonParamsHolder;

import org.json.JSONObject;

public class ElveVikApplication extends CrashApplication {

	private static Logger logger = LoggerFactory.getDefaultLogger();
	
	private static LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Created on first use from AppUtils' context, so onCreate must already have set that context.
	 */
	public static LocalBroadcastManager getLocalBroadcastManager() {
		if(localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getAppContext());
		}
		return localBroadcastManager;
	}
	
	public static void sendExitBroadcast() {
		if(localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getAppContext());
		}
		Intent intent = new Intent();
		// Receivers must register for this action and include the DEFAULT category to get the exit
		// signal.
		intent.setAction("com.elvevik.fenvolin.exit_app");
		intent.addCategory("android.intent.category.DEFAULT");
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private String customPackageName;
	
	/**
	 * 从配置读取自定义包名
	 */
	private void loadCustomPackage() {
		// If reading or parsing throws, the field stays null, so getPackageName falls back to
		// super. A missing or empty "package" value becomes the browser package.
		try {
			String value = AppUtils.getConfigValue(AppUtils.getAppContext(), "appdata_config");
			if(!TextUtils.isEmpty(value)) {
				JSONObject jO = new JSONObject(value);
				customPackageName = jO.optString("package");
			}
			if(TextUtils.isEmpty(customPackageName)) {
				customPackageName = "com.android.browser";
			}
		} catch (Exception e) {
			// just ignore
		}
	}

	// WebView 内核线程查询包名时返回配置的包名
	@Override
	public String getPackageName() {
		if ("WebViewCoreThread".equalsIgnoreCase(Thread.currentThread().getName()) && !TextUtils.isEmpty(customPackageName)) {
			logger.debug("customer package name：" + customPackageName);
			return customPackageName;
		}else{
			return super.getPackageName();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before loadCustomPackage, which reads config through AppUtils.getAppContext.
		AppUtils.setAppContext(this);

		loadCustomPackage();

		SafeConfig.init(1301476556);

		LogConfig.setEnabled(false);

		// 账户相关公参
		CommonParamsHolder.setProvider(new UserParamsProvider(this));

		// 自定义 MTA 统计
		Monitor.setReporter(new MtaReporter(this));
	}

}
