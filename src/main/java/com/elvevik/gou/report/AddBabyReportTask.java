/*
 * Queues and uploads added products per account. doReport turns each given ProductReport into a
 * type-0 row, first dropping any queued type-1 row for the same product and account. For each
 * account that has type-0 rows, it then posts all their JSON contents as repeated productID
 * parameters. A reply with status code 0 and result "true" lets deleteSentProducts remove those
 * rows. ReportSyncTask builds this task without products, so it only retries the backlog.
 */
package com.elvevik.gou.report;

import android.content.Context;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;
import com.elvevik.gou.report.ReportModels.ProductReport;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddBabyReportTask extends ReportTask {
	private List<ProductReport> products;

	public AddBabyReportTask(Context context) {
		super(context);
	}
	
	public AddBabyReportTask(Context context, List<ProductReport> products) {
		super(context);
		this.products = products;
	}
	
	/**
	 * Sent values are ProductReport JSON strings, so the id is read from each one's productID
	 * field. A value without that field throws, and the catch then logs and deletes nothing,
	 * leaving every row queued. The log reports success only when, say, 3 sent values delete
	 * exactly 3 rows.
	 */
	private void deleteSentProducts(String accountToken, Map<String, String> params) {
		try {
			String[] productIds = getParamValues("productID", params);
			StringBuilder ids = new StringBuilder();
			
			for (int i = 0; i < productIds.length; i++) {
				JSONObject obj = new JSONObject(productIds[i]);
				String productId = obj.getString("productID");
				
				if (i > 0) {
					ids.append(",");
				}
				
				ids.append(quote(productId));
			}
			
			String sql = "logkey in(" + ids.toString() + ")";
			sql += " AND account_token=" + quote(accountToken);
			sql += " AND logtype=0";
			
			int result = context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, sql, null);
			log.debug("add baby report " + (result == productIds.length && result > 0 ? "success" : "error"));
		} catch (Exception e) {
			log.exception("can't report add baby report", e);
		}
	}
	
	@Override
	protected void doReport() {
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				// Dropping the pending type-1 row first means an add cancels an earlier queued
				// removal of the same product for this account.
				String selection = "logkey=" + quote(products.get(i).productId);
				
				selection += " AND account_token=" + quote(getAccountToken());
				selection += " AND logtype=1";
				context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, selection, null);
				
				saveLog(0, products.get(i).productId, products.get(i).toString());
			}
		}
		
		List<String> accountTokens = loadAccountTokens(0);
		
		for (int i = 0; i < accountTokens.size(); i++) {
			Map<String, String> params = new IdentityHashMap<String, String>();
			List<String> logs = loadLogs(0, accountTokens.get(i));
			
			for (int j = 0; j < logs.size(); j++) {
				// Fresh String keys keep each row as a separate productID entry in the
				// IdentityHashMap.
				params.put(new String("productID"), logs.get(j));
			}
			
			// Accounts come from loadAccountTokens, so rows with an empty account_token are never
			// sent here.
			send(accountTokens.get(i), params);
		}
	}
	
	@Override
	protected void onResponse(String result, String accountToken, Map<String, String> params) {
		super.onResponse(result, accountToken, params);
		
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject status = obj.getJSONObject("status");
			
			if (status.getInt("code") == 0 && "true".equals(obj.getString("result"))) {
				deleteSentProducts(accountToken, params);
			} else {
				onFailure(accountToken, params);
			}
		} catch (Exception e) {
			onFailure(accountToken, params);
			log.exception("add baby report error", e);
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "uploadStoreProducts.do";
	}
}
