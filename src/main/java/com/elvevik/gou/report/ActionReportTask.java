/*
 * Uploads the action rows that ReportManager.recordAction stores as log type 4, one batch per
 * account. doReport groups the rows by account_token, joins their content strings, encrypts the
 * result into a single data parameter and hands it to send in ReportTask. When the reply reports a
 * positive size, onResponse removes that account's type-4 rows; otherwise the rows stay for a
 * later upload.
 */
package com.elvevik.gou.report;

import android.content.Context;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionReportTask extends ReportTask {

	public ActionReportTask(Context context) {
		super(context);
	}
	
	/**
	 * The delete matches by account and type alone, so it also removes any type-4 row for this
	 * account saved after doReport read the batch.
	 */
	private void deleteSentLogs(String accountToken, Map<String, String> params) {
		String sql = "account_token=" + quote(accountToken);
		sql += " AND logtype=4";
		int result = context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, sql, null);
		log.debug("report action success：" + result);
	}

	@Override
	protected void doReport() {
		List<String> accountTokens = loadAccountTokens(4);
		
		for (int i = 0; i < accountTokens.size(); i++) {
			Map<String, String> params = new IdentityHashMap<String, String>();
			List<String> logs = loadLogs(4, accountTokens.get(i));
			
			// An account with more than 500 queued rows, for example 501, has all of them deleted
			// without an upload; 500 or fewer are sent.
			if (logs != null && logs.size() > 500) {
				String sql = "account_token=" + quote(accountTokens.get(i));
				sql += " AND logtype=4";
				context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, sql, null);
				continue;
			}
			
			StringBuilder sb = new StringBuilder();
			
			// Each row already ends with the newline from ActionLog.toString, so plain
			// concatenation gives one line per action.
			for (int j = 0; j < logs.size(); j++) {
				sb.append(logs.get(j));
			}
			
			if (sb.length() > 0) {
				params.put("data", FileStorage.encryptText(sb.toString()));
				send(accountTokens.get(i), params);
			}
		}
	}
	
	@Override
	protected void onResponse(String result, String accountToken, Map<String, String> params) {
		super.onResponse(result, accountToken, params);
		
		try {
			// The reply must be a JSON array whose first object holds an integer size; non-array
			// text, an empty array or a missing key throws and is handled as a failure.
			JSONArray array = new JSONArray(result);
			JSONObject obj = array.getJSONObject(0);
			int count = obj.getInt("size");
			
			if (count > 0) {
				deleteSentLogs(accountToken, params);
			} else {
				onFailure(accountToken, params);
			}
		} catch (Exception e) {
			onFailure(accountToken, params);
			log.exception("commit action report error", e);
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "log.do";
	}
}
