/*
 * Reports ad clicks. doReport first stores the given click as a type-5 row keyed by its URL, then
 * sends every type-5 row of every account in one request under the current account. On a reply
 * with status code 0 and result "true", deleteSentAdClicks reads the URL back out of each sent
 * JSON value and deletes the matching rows; any other reply leaves them queued for the next
 * AdClickReportTask.
 */
package com.elvevik.gou.report;

import android.content.Context;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;
import com.elvevik.gou.report.ReportModels.AdClick;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdClickReportTask extends ReportTask {
	private AdClick adClick;

	public AdClickReportTask(Context context, AdClick adClick) {
		super(context);
		this.adClick = adClick;
	}
	
	/**
	 * Rows are matched by URL and type only, with no account filter, which fits how doReport
	 * loaded them. One unparsable value aborts the whole delete, which is then only logged.
	 */
	private void deleteSentAdClicks(String accountToken, Map<String, String> params) {
		try {
			String[] adClicks = getParamValues("list", params);
			StringBuilder urls = new StringBuilder();
			
			for (int i = 0; i < adClicks.length; i++) {
				JSONObject obj = new JSONObject(adClicks[i]);
				String url = obj.getString("url");
				
				if (i > 0) {
					urls.append(",");
				}
				
				urls.append(quote(url));
			}
			
			String sql = "logkey in(" + urls.toString() + ")";
			sql += " AND logtype=5";
			int result = context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, sql, null);
			log.debug("add advertise click report " + (result == adClicks.length ? "success" : "error"));
		} catch (Exception e) {
			log.exception("can't report advertise click report", e);
		}
	}
	
	@Override
	protected void doReport() {
		if (adClick != null) {
			// The click is stored before sending, so it stays queued if the request fails.
			saveLog(5, adClick.url, adClick.toString());
		}
		
		Map<String, String> params = new IdentityHashMap<String, String>();
		List<String> logs = loadLogs(5);
		
		for (int i = 0; i < logs.size(); i++) {
			// IdentityHashMap compares keys by reference, so a fresh String per row keeps every
			// value as its own repeated list parameter instead of overwriting the previous one.
			params.put(new String("list"), logs.get(i));
		}
		
		// With no stored clicks, params is empty and send posts nothing.
		send(getAccountToken(), params);
	}
	
	@Override
	protected void onResponse(String result, String accountToken, Map<String, String> params) {
		super.onResponse(result, accountToken, params);
		
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject status = obj.getJSONObject("status");
			
			if (status.getInt("code") == 0 && "true".equals(obj.getString("result"))) {
				deleteSentAdClicks(accountToken, params);
			} else {
				onFailure(accountToken, params);
			}
		} catch (Exception e) {
			onFailure(accountToken, params);
			log.exception("add advertise report error", e);
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "slog.do";
	}
}
