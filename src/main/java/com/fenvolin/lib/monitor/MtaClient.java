/*
 * Adapter over the statistics SDK that the monitor package reports through. A lazily created
 * singleton keeps the context in a static field. Each report method returns early without a
 * context, initializes the SDK on first use with the app key looked up by package name, and logs
 * an error instead of sending when no key matches or setup threw. initialized becomes true only
 * after every setup call succeeds, so a failed attempt is retried by the next report. Background
 * events skip that path and send through their own config object.
 */
package com.fenvolin.lib.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.log.Logger;
import com.tencent.stat.k;
import com.tencent.stat.l;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class MtaClient {

	private static MtaClient instance;
	
	private static Context context;
	
	private static Logger logger = MonitorUtils.getMonitorLogger();
	
	private static boolean initialized = false;
	
	/**
	 * Maps package name to app key. A package without an entry never initializes, so each report
	 * that initializes only logs the not-configured error.
	 */
	private static Map<String, String> appKeys = new HashMap<String, String>();

	static {
		appKeys.put("com.elvevik.gou", "YOUR_MTA_APP_KEY_1");
		appKeys.put("com.fenvolin.haidai", "YOUR_MTA_APP_KEY_2");
		appKeys.put("com.elvevik.fenvolin", "YOUR_MTA_APP_KEY_3");
		appKeys.put("com.chunfen.brand5", "YOUR_MTA_APP_KEY_4");
		appKeys.put("com.fenvolin.weidian.buyer", "YOUR_MTA_APP_KEY_5");
		appKeys.put("com.fenvolin.weishop", "YOUR_MTA_APP_KEY_6");
	}

	private MtaClient(Context context) {
		MtaClient.context = context;
	}

	/**
	 * The first context wins: later calls return the existing instance and ignore their argument.
	 */
	public static MtaClient getInstance(Context context) {
		if (instance == null) {
			instance = new MtaClient(context);
		}
		return instance;
	}
	
	/**
	 * Used by reportRequest to send the built request record, repeating the context and init
	 * checks that reportRequest has already passed.
	 */
	private void sendAction(com.tencent.stat.d action) {
		if (context == null) {
			return;
		}
		
		if (!initialized) {
			initMta();
		}
		
		if (!initialized) {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
		} else {
			com.tencent.stat.j.a(context, action);
		}
	}
	
	/**
	 * 获取URL的Path，空字符串返回null，解析失败时返回原字符串
	 * 
	 * @param urlStr
	 * @return
	 */
	private String extractPath(String urlStr) {
		String result = null;
		if (TextUtils.isEmpty(urlStr)) {
			return result;
		}
		
		result = urlStr;
		try {
			URL url = new URL(urlStr);
			result = url.getPath();
		} catch (Exception e) {
			// 解析失败时保留原字符串
		}
		return result;
	}
	
	private void initMta() {
		// The callers' checks guarantee a context here. A missing or empty key skips setup and
		// leaves initialized false.
		String appKey = appKeys.get(context.getPackageName());
		if (!TextUtils.isEmpty(appKey)) {
			try {
				com.tencent.stat.e.b(context, appKey);
				com.tencent.stat.e.e(false);
				com.tencent.stat.e.d(false);
				com.tencent.stat.e.a(LogConfig.isEnabled());
				com.tencent.stat.e.c(context, MonitorUtils.getChannel(context));
				// Set only after all setup calls return, so an Exception or Error from any of them
				// is logged and leaves the client uninitialized, to be retried on the next report.
				initialized = true;
				logger.debug("has config MTA appkey for [" + context.getPackageName() + "]-[" + appKey +
						"]-[" + MonitorUtils.getProcessName(context) + "]");
			} catch (Exception e) {
				logger.error("init start service error", e);
			} catch (Error e) {
				logger.error("init start service error", e);
			}
		}
	}
	
	/**
	 * 获得消息后缀，失败则返回空字符串
	 * 
	 * @return
	 */
	private String getAppSuffix() {
		// e.g. "com.fenvolin.weishop" gives "weishop". Any failure gives "".
		String result = "";
		try {
			String packageName = context.getPackageName();
			// A package name without a dot gives the whole name, because lastIndexOf returns -1
			// and the substring starts at 0.
			result = packageName.substring(packageName.lastIndexOf(".") + 1,
					packageName.length());
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}
	
	public void reportSession() {
		if (context == null) {
			return;
		}
		
		if (!initialized) {
			initMta();
		}
		
		if (initialized) {
			com.tencent.stat.j.a(context);
		} else {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
		}
	}
	
	public void reportRequest(RequestInfo request) {
		if (context == null) {
			return;
		}
		
		if (!initialized) {
			initMta();
		}
		
		if (!initialized) {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
		} else {
			String path = extractPath(request.url);
			
			if (!TextUtils.isEmpty(path)) {
				com.tencent.stat.d action = new com.tencent.stat.d(path);
				action.c(request.size);
				// Start and end times are passed on only when positive, so 0 means unset; size,
				// retry count and code are passed as they are.
				if (request.startTime > 0) {
					action.a(request.startTime);
				}
				if (request.endTime > 0) {
					action.b(request.endTime);
				}
				action.b(request.retryCount);
				action.a(request.code);
				sendAction(action);
			}
		}
	}
	
	/**
	 * 上报错误次数
	 * 
	 * @param entry
	 */
	public void reportErrorCount(ErrorEntry entry) {
		// Initializes lazily like the other report methods before sending.
		if (context == null) {
			return;
		}
		
		if (!initialized) {
			initMta();
		}
		
		if (!initialized) {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
			return;
		}
		// One-entry map from the entry name to its count, e.g. name "timeout" with count 3 gives
		// {timeout=3}.
		Map<String, Integer> params = new HashMap<String, Integer>();
		params.put(entry.name, entry.count);
		com.tencent.stat.j.a(context, params);
	}
	
	/**
	 * 上报异常错误数据
	 * 
	 * @param msg
	 */
	public void reportError(String msg) {
		if (context == null) {
			return;
		}
		
		if (!initialized) {
			initMta();
		}
		
		if (!initialized) {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
		} else {
			com.tencent.stat.j.b(context, msg);
			logger.debug("report an error[" + msg + "]"); 
		}
	}
	
	/**
	 * 上报自定义事件
	 * 
	 * @param eventId
	 * @param map
	 */
	public void reportEvent(String eventId, Map<String, String> map) {
		if (context == null) {
			return;
		}
		
		if (!initialized) {
			initMta();
		}
		
		if (!initialized) {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
		} else if (!TextUtils.isEmpty(eventId)) {
			Properties prop = new Properties();
			// An empty event id is dropped silently above. Map entries are copied into Properties,
			// whose setProperty throws on a null value.
			if (map != null && map.size() > 0) {
				for (String key : map.keySet()) {
					prop.setProperty(key, map.get(key));
				}
			}
			com.tencent.stat.j.a(context, eventId, prop);
			logger.debug("report an customer event[" + eventId + "]-[" + prop.toString() + "]"); 
		}
	}
	
	/**
	 * 将已经收集的统计数据flush
	 * 
	 */
	public void flushReports() {
		if (context == null) {
			return;
		}

		if (!initialized) {
			initMta();
		}
		
		if (initialized) {
			com.tencent.stat.j.b(context);
		} else {
			logger.error("has not config MTA appkey for [" + context.getPackageName() + "] or init fail");
		}
	}
	
	/**
	 * 上报后台页面事件，value前加上应用后缀
	 * 
	 * @param eventId
	 * @param map kv
	 */
	public void reportBackgroundEvent(String eventId,
			Map<String, String> map) {
		// Prefixes each value with the app suffix and "_", e.g. value "open" in
		// "com.fenvolin.weishop" becomes "weishop_open". Uses its own config object and does not
		// call initMta.
		Properties prop = new Properties();
		// Without a context, getAppSuffix returns "", so a value "open" becomes "_open". A null or
		// empty map sends the event with empty properties.
		if (map != null && map.size() > 0) {
			for (String key : map.keySet()) {
				prop.setProperty(key, getAppSuffix() + "_"
						+ map.get(key));
			}
		}
		
		// 使用独立的appkey上报
		l statConfig = new l();
		statConfig.a("YOUR_MTA_BACKGROUND_APP_KEY");
		
		k.a(context, eventId, prop, statConfig);
		logger.debug("report an background event[" + eventId + "]-[" + prop.toString() + "]"); 
	}
}
