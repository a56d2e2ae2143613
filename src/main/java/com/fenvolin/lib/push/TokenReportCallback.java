/*
 * Handles the upload service's answer to a token report, updating PushCore's shared in-progress
 * flag and the last-report time that ReportTokenTask's throttle reads.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.monitor.Monitor;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.net.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

final class TokenReportCallback extends JsonResponseHandler {

	final Context context;

	TokenReportCallback(Context context) {
		this.context = context;
	}

	@Override
	public void dispatchError(Request request, Header[] headers, RequestException exception) {
		super.dispatchError(request, headers, exception);
		// Clearing the flag lets the next identical token list be reported again instead of being
		// skipped as a repeat.
		PushCore.reportInProgress = false;

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "report token error:[" + exception.getErrorMessage() + "]");
		Monitor.reportEvent("push_error", params);
		PushCore.logger.error("report token error：[" + exception.getErrorMessage() + "]");
	}

	@Override
	public void onObjectResult(Request request, Header[] headers, JSONObject json) {
		super.onObjectResult(request, headers, json);
		PushCore.reportInProgress = true;

		long now = System.currentTimeMillis();
		// Only a successful upload starts a new six-hour throttle window; failures leave the old
		// time in place.
		PrefsUtil.putLong(context, "key_lost_report_token", now);
		PushCore.logger.debug("report token success：[" + json.toString() + "]");
	}
}
