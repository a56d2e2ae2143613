/*
 * Queues and uploads product removals. Each given id becomes a type-1 row after any queued type-0
 * add row for that id and account is dropped, so that add is never sent. For each account, the
 * type-1 ids go out as repeated productID parameters. A JSON array reply whose first object has
 * success true makes deleteRemovedProducts drop the sent rows.
 */
package com.elvevik.gou.report;

import android.content.Context;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelBabyReportTask extends ReportTask {
	private List<String> productIds;

	public DelBabyReportTask(Context context) {
		super(context);
	}
	
	public DelBabyReportTask(Context context, List<String> productIds) {
		super(context);
		this.productIds = productIds;
	}
	
	/**
	 * Values are bare ids as saved by doReport, so they go straight into the quoted IN list,
	 * scoped to this account and type 1.
	 */
	private void deleteRemovedProducts(String accountToken, Map<String, String> params) {
		String[] ids = getParamValues("productID", params);
		StringBuilder products = new StringBuilder();
		
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				products.append(",");
			}
			
			products.append(quote(ids[i]));
		}
		
		String sql = "logkey in(" + products.toString() + ")";
		sql += " AND account_token=" + quote(accountToken);
		sql += " AND logtype=1";
		int result = context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, sql, null);
		log.debug("delete baby report " + (result == ids.length && result > 0 ? "success" : "error"));
	}

	@Override
	protected void doReport() {
		if (productIds != null && productIds.size() > 0) {
			for (int i = 0; i < productIds.size(); i++) {
				String productId = productIds.get(i);
				String selection = "logkey=" + quote(productId);
				selection += " AND account_token=" + quote(getAccountToken());
				// Removing the pending add row means a product added and then deleted before a
				// sync leaves only the removal queued.
				selection += " AND logtype=0";
				context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, selection, null);
				saveLog(1, productId, productId);
			}
		}
		
		List<String> accountTokens = loadAccountTokens(1);
		
		for (int i = 0; i < accountTokens.size(); i++) {
			Map<String, String> params = new IdentityHashMap<String, String>();
			List<String> logs = loadLogs(1, accountTokens.get(i));
			
			for (int j = 0; j < logs.size(); j++) {
				// A fresh key instance per row lets the IdentityHashMap hold productID many times.
				params.put(new String("productID"), logs.get(j));
			}
			
			send(accountTokens.get(i), params);
		}
	}
	
	@Override
	protected void onResponse(String result, String accountToken, Map<String, String> params) {
		super.onResponse(result, accountToken, params);
		
		try {
			JSONArray array = new JSONArray(result);
			
			// An empty array or success false leaves the rows queued without calling onFailure;
			// only thrown parsing errors reach the catch.
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				
				if (obj.getBoolean("success")) {
					deleteRemovedProducts(accountToken, params);
				}
			}
		} catch (Exception e) {
			onFailure(accountToken, params);
			log.exception("del baby report error", e);
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "delProduct.do";
	}
}
