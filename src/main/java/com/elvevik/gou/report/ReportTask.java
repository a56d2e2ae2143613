/*
 * Base for every upload task. Queued rows in the UdcLogColumns provider are read through
 * loadAccountTokens and loadLogs. Subclasses build parameters in doReport, and send posts them to
 * getUrl and routes the reply to onResponse or onFailure. Rows stay stored until a subclass
 * deletes them after a good reply, so a failed run is retried just by running the task again.
 * Parameter maps are IdentityHashMaps so a name can repeat, and getParamValues reads the repeated
 * values back.
 */
package com.elvevik.gou.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.http.HttpUtils;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ReportTask implements Runnable {
	protected static final Logger log = LoggerFactory.getLogger("report");
	protected Context context;
	
	public ReportTask(Context context) {
		this.context = context;
	}
	
	// Quotes a value as an SQL string literal; null is written as 'null'.
	protected static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	protected List<String> loadLogs(int type) {
		return loadLogs(type, null);
	}
	
	/**
	 * A null or empty account token drops the account filter and returns rows of every account,
	 * which loadLogs(int) relies on.
	 */
	protected List<String> loadLogs(int type, String accountToken) {
		List<String> logs = new ArrayList<String>();
		
		String selection = "logtype=" + type;
		
		if (!TextUtils.isEmpty(accountToken)) {
			selection += " AND account_token=" + quote(accountToken);
		}
		
		Cursor cur = context.getContentResolver().query(UdcLogColumns.CONTENT_URI, 
				new String[] { "content" }, selection, null, null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				logs.add(cur.getString(0));
			}
			
			cur.close();
		}
		
		return logs;
	}
	
	protected abstract void doReport();
	
	/**
	 * The row belongs to the current user, read at call time.
	 */
	protected void saveLog(int type, String key, String content) {
		ContentValues values = new ContentValues();
		values.put("account_token", getAccountToken());
		values.put("logkey", key);
		values.put("content", content);
		values.put("logtype", type);
		values.put("date", System.currentTimeMillis());
		context.getContentResolver().insert(UdcLogColumns.CONTENT_URI, values);
	}
	
	/**
	 * Reached only with a non-empty reply; params already holds the userID and apiv entries that
	 * send added.
	 */
	protected void onResponse(String result, String accountToken, Map<String, String> params) {
	}
	
	/**
	 * Empty here and not overridden by the shown subclasses, so a failure just leaves the rows
	 * stored for a later run.
	 */
	protected void onFailure(String accountToken, Map<String, String> params) {
	}
	
	protected abstract String getUrl();
	
	protected List<String> loadAccountTokens(int type) {
		List<String> tokens = new ArrayList<String>();
		String sql = "logtype=" + type;
		
		Cursor cur = context.getContentResolver().query(UdcLogColumns.CONTENT_URI, 
				new String[] { "distinct(account_token)" }, sql, null, null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				String token = cur.getString(0);
				
				if (!TextUtils.isEmpty(token)) {
					tokens.add(token);
				}
			}
			
			cur.close();
		}
		
		return tokens;
	}
	
	protected void send(String accountToken, Map<String, String> params) {
		// An empty map posts nothing and calls neither callback.
		if (params.size() > 0) {
			if (!TextUtils.isEmpty(accountToken)) {
				// These keys are added to the caller's own map, so the callbacks see them too.
				params.put("userID", accountToken);
			}
			
			params.put("apiv", "13");
			
			Map<String, String> headers = HttpUtils2.getCommonParams(context);
			// The post runs synchronously, on the executor thread when the task was queued through
			// ReportManager.
			String result = HttpUtils.postTextWithHeaders(context, getUrl(), params, headers);
			
			// A null or empty reply counts as a failure.
			if (TextUtils.isEmpty(result)) {
				onFailure(accountToken, params);
			} else {
				onResponse(result, accountToken, params);
			}
		}
	}
	
	public void execute() {
		doReport();
	}
	
	/**
	 * Keys are compared with equals, so every repeated instance of the name matches. Each value is
	 * fetched with that exact key instance, because an IdentityHashMap lookup with an equal but
	 * different String finds nothing. Three productID entries give three values, in the map's
	 * unspecified iteration order.
	 */
	protected String[] getParamValues(String key, Map<String, String> params) {
		List<String> values = new ArrayList<String>();
		
		for (String _key : params.keySet()) {
			if (_key.equals(key)) {
				values.add(params.get(_key));
			}
		}
		
		String[] result = new String[values.size()];
		values.toArray(result);
		return result;
	}
	
	protected String getAccountToken() {
		return AccountHelper.getCurrentUserId(context);
	}

	@Override
	public void run() {
		// Entry point when queued on the executor; ReportSyncTask calls execute directly instead.
		execute();
	}
}
