/*
 * Default uncaught-exception handler. When MonitorConfig is enabled it sends the full trace as an
 * error, plus an "app_error" event keyed by the exception's class, through MtaClient and logs a
 * short summary. It then hands the crash to the handler that was default before install.
 */
package com.fenvolin.lib.monitor;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 代码运行异常，统一上报MTA
 */
class CrashReporter implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static final Logger logger = LoggerRegistry.getLogger("monitor");

	public CrashReporter(Context context) {
		this.context = context;
	}

	/**
	 * Prefixes "[crash]-" and a newline to the printed trace; a null throwable gives null.
	 */
	private String formatStackTrace(final Throwable t) {
		String text = null;
		if (t != null) {
			StringWriter stringWriter = new StringWriter();
			stringWriter.append("[crash]-");
			stringWriter.append("\n");
			PrintWriter printWriter = null;
			try {
				printWriter = new PrintWriter(stringWriter);
				t.printStackTrace(printWriter);
				printWriter.flush();
			} finally {
				printWriter.close();
			}
			text = stringWriter.toString();
		}

		return text;
	}

	public void install() {
		// The earlier handler is saved before replacing it, because uncaughtException forwards
		// every crash to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (MonitorConfig.isEnabled()) {
			MtaClient.getInstance(context).reportError(formatStackTrace(ex));

			String exStr = MonitorUtils.formatThrowable(ex);
			Map<String, String> kvMap = new HashMap<String, String>();
			// For example, a NullPointerException is sent as error=NullPointerException.
			kvMap.put("error", ex.getClass().getSimpleName());
			MtaClient.getInstance(context).reportEvent(
					ErrorTypes.ErrorType.ERROR_APP.toString(), kvMap);
			logger.debug("report an uncaught exception[" + exStr + "]");
		}

		// 交给原有的默认处理器
		defaultHandler.uncaughtException(thread, ex);
	}
}
