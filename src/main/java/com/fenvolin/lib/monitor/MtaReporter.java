/*
 * Reporter that forwards to the MtaClient singleton and installs a CrashReporter as the default
 * uncaught-exception handler when constructed. Most uploads follow one gate: they go out only when
 * LogConfig logging is off or MonitorConfig debug is on, and the two error and background paths
 * also require the network check to pass. URL classification and image detection are answered
 * locally without the client.
 */
package com.fenvolin.lib.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.LogConfig;

import java.util.Map;

/**
 * 调用MTA SDK，上报数据<br/>
 * 渠道号从manifest文件的KD_CHANNEL中读取
 */
public class MtaReporter implements Reporter {

	private Context context;
	
	public MtaReporter(Context context) {
		this.context = context;
		// Each MtaReporter built installs another CrashReporter, which chains to whatever handler
		// was default before it.
		CrashReporter cReporter = new CrashReporter(context);
		cReporter.install();
	}
	
	@Override
	public void reportSession() {
		if (context != null) {
			// 只有非调试模式或者是debug的情况下才可以上传
			if (!LogConfig.isEnabled() || MonitorConfig.isDebug()) {
				MtaClient.getInstance(context).reportSession();
			}
		}
	}

	@Override
	public void reportError(ErrorTypes.ErrorType type, Map<String, String> extra) {
		// 只有非调试模式或者是debug的情况下才可以上传
		if ((LogConfig.isEnabled() && !MonitorConfig.isDebug())
				|| !MonitorUtils.isNetworkAvailable(context)) {
			// Returns when logging is on with debug off, or when the network check fails. With
			// logging off and a network, the type string such as "http_error" becomes the event
			// id.
			return;
		}

		MtaClient.getInstance(context).reportEvent(type.toString(), extra);
	}

	@Override
	public void reportRequest(RequestInfo request) {
		if (context == null || request == null) {
			return;
		}
		
		// 只有非调试模式或者是debug的情况下才可以上传
		if (LogConfig.isEnabled() && !MonitorConfig.isDebug()) {
			return;
		}

		MtaClient.getInstance(context).reportRequest(request);
	}

	@Override
	public void reportErrorCount(ErrorEntry entry) {
		if (context == null || entry == null) {
			return;
		}

		// 只有非调试模式或者是debug的情况下才可以上传
		if (LogConfig.isEnabled() && !MonitorConfig.isDebug()) {
			return;
		}

		MtaClient.getInstance(context).reportErrorCount(entry);
	}

	@Override
	public void reportError(String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		
		// 只有非调试模式或者是debug的情况下才可以上传
		if (LogConfig.isEnabled() && !MonitorConfig.isDebug()) {
			return;
		}
		
		MtaClient.getInstance(context).reportError(msg);
	}

	@Override
	public void reportEvent(String eventId, Map<String, String> map) {
		if (context == null) {
			return;
		}

		// 只有非调试模式或者是debug的情况下才可以上传
		if (LogConfig.isEnabled() && !MonitorConfig.isDebug()) {
			return;
		}
		MtaClient.getInstance(context).reportEvent(eventId, map);
	}

	@Override
	public int classifyUrl(String url) {
		// For example, an image URL gives 10, any other non-empty URL gives 1, and null or empty
		// gives 0.
		if (TextUtils.isEmpty(url)) {
			return 0;
		} else if (isImageUrl(url)) {
			return 10;// 图片URL
		} else {
			return 1;// 非图片URL
		}
	}
	
	@Override
	public void flushReports() {
		// 只有非调试模式或者是debug的情况下才可以上传
		if (context == null || (LogConfig.isEnabled() && !MonitorConfig.isDebug())) {
			// A null context also ends here, before the gate is checked.
			return;
		}

		MtaClient.getInstance(context).flushReports();
	}
	
	@Override
	public void reportBackgroundEvent(String eventId, Map<String, String> map) {
		// 只有非调试模式或者是debug的情况下才可以上传
		if ((LogConfig.isEnabled() && !MonitorConfig.isDebug())
				|| !MonitorUtils.isNetworkAvailable(context)) {
			return;
		}
		MtaClient.getInstance(context).reportBackgroundEvent(eventId, map);
	}

	@Override
	public boolean isImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		
		// 以http://img开头或包含图片cdn域名的URL视为图片URL
		return (url.indexOf("http://img") >= 0
				|| 
				url.indexOf("geilicdn") > 0);
	}
}
