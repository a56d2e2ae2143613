/*
 * Handles the JSON reply of the request that fetches the server-side device id. On success it
 * stores the id in the shared DeviceIdentity, in the debug or the normal field depending on
 * Analytics.debug, persists it, queues a log upload, and reports a monitor event when the returned
 * cuid differs from the local one. On a request error it only logs and reports a monitor event.
 */
package com.fenvolin.lib.analysis;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import com.fenvolin.lib.log.AppLog;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.net.request.Request;
import com.fenvolin.lib.monitor.Monitor;

class SuidResponseHandler extends JsonResponseHandler{
    final IdentityFetchTask provider;
    final DeviceIdentity guidHolder;

    SuidResponseHandler(IdentityFetchTask provider, DeviceIdentity guidHolder) {
        this.provider = provider;
        this.guidHolder = guidHolder;
    }

    @Override
    public void dispatchError(Request request, Header[] headers, RequestException e) {
        AppLog.error("obtain guid error[" + e.getErrorCode() + "-" + e.getErrorMessage() + "]");
        Map<String, String> metricsParams = new HashMap<String, String>();
        metricsParams.put("type", "can't get suid");
        Monitor.reportEvent("analysis_error", metricsParams);
    }

    @Override
    public void onObjectResult(Request request, Header[] headers, JSONObject data) {
        try {
            // getJSONObject and getString throw when result or suid is missing; the catch below
            // then logs the whole reply and nothing is saved.
            JSONObject result = data.getJSONObject("result");
            String suid = result.getString("suid");
            if(!TextUtils.isEmpty(suid)){
                if(Analytics.debug)
                    guidHolder.suidDebug = suid;
                else
                    guidHolder.suid = suid;

                IdentityManager.saveIdentity(provider.context, guidHolder);

                //上传残留日志
                UserLogStore.getInstance(provider.context).reportLogs();

                //检查 cuid 与 suid 是否一致
                String cuid = result.optString("cuid");
                // optString returns an empty string when cuid is absent, so a missing cuid also
                // counts as a mismatch whenever the local cuid is non-empty.
                if (!guidHolder.cuid.equals(cuid)) {
                    Map<String, String> metricsParams = new HashMap<String, String>();
                    metricsParams.put("type", "cuid and suid not match");
                    Monitor.reportEvent("analysis_error", metricsParams);
                }
            }
        }catch (Exception e){
            AppLog.error("obtain guid fail[" + data.toString() + "]", e);
        }

        AppLog.debug("obtain guid success:[" + data + "]");
    }
}
