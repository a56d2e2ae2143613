/*
 * Handles the server reply to uploading one batch of stored user logs, acting only on the batch
 * given at construction. A failure returns those rows to the pending status and reports a monitor
 * event. A success deletes exactly those rows and resets the failure backoff.
 */
package com.fenvolin.lib.analysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import com.fenvolin.lib.log.AppLog;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.net.request.Request;
import com.fenvolin.lib.monitor.Monitor;

class LogReportCallback extends JsonResponseHandler{

    final LogReportTask task;
    /**
     * The rows sent in this upload; the same list is handed back to the manager so only these rows
     * change.
     */
    final List logs;

    LogReportCallback(LogReportTask task, List logs) {
        this.task = task;
        this.logs = logs;
    }

    /**
     * Puts this batch back to status 0 and lengthens the wait before the next attempt.
     */
    @Override
    public void dispatchError(Request request, Header[] headers, RequestException e) {
        ReportInterval.onReportFailure();
        task.manager.updateReportStatus(logs, 0);

        Map<String, String> metricsParams = new HashMap<String, String>();
        metricsParams.put("type", "upload error");
        Monitor.reportEvent("analysis_error", metricsParams);

        AppLog.error("report user log error:[" + e.getErrorCode() + "-" + e.getErrorMessage() + "]");
    }

    @Override
    public void onObjectResult(Request request, Header[] headers, JSONObject data) {

        // Deletes this batch's rows, then resets the failure backoff.
        task.manager.deleteReported(logs);

        ReportInterval.onReportSuccess();

        AppLog.debug("report user log success, size: " + logs.size());
    }
}
