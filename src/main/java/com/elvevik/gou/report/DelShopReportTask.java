/*
 * Mirrors the product removal flow, for shops. Each given shop id becomes a type-3 row, and any
 * queued type-2 add row for it and the current account is removed first. For each account, type-3
 * ids are posted as repeated shopID parameters. A JSON array reply whose first object has success
 * true makes deleteRemovedShops delete exactly those rows for that account.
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

public class DelShopReportTask extends ReportTask {
	private List<String> shopIds;

	public DelShopReportTask(Context context) {
		super(context);
	}
	
	public DelShopReportTask(Context context, List<String> shopIds) {
		super(context);
		this.shopIds = shopIds;
	}
	
	/**
	 * Contents are raw ids, so no parsing is needed. Two sent ids a and b give logkey in('a','b')
	 * with the account and type 3; the log says success only if both rows went.
	 */
	private void deleteRemovedShops(String accountToken, Map<String, String> params) {
		String[] ids = getParamValues("shopID", params);
		StringBuilder shops = new StringBuilder();
		
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				shops.append(",");
			}
			
			shops.append(quote(ids[i]));
		}
		
		String sql = "logkey in(" + shops.toString() + ")";
		sql += " AND account_token=" + quote(accountToken);
		sql += " AND logtype=3";
		int result = context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, sql, null);
		log.debug("delete shop report " + (result == ids.length && result > 0 ? "success" : "error"));
	}
	
	@Override
	protected void doReport() {
		if (shopIds != null && shopIds.size() > 0) {
			for (int i = 0; i < shopIds.size(); i++) {
				String shop = shopIds.get(i);
				String selection = "logkey=" + quote(shop);
				selection += " AND account_token=" + quote(getAccountToken());
				// Dropping the queued add means a shop added and removed before a sync is only
				// reported as removed.
				selection += " AND logtype=2";
				context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, selection, null);
				saveLog(3, shop, shop);
			}
		}
		
		List<String> accountTokens = loadAccountTokens(3);
		
		for (int i = 0; i < accountTokens.size(); i++) {
			Map<String, String> params = new IdentityHashMap<String, String>();
			List<String> logs = loadLogs(3, accountTokens.get(i));
			
			for (int j = 0; j < logs.size(); j++) {
				// A fresh key instance per row lets the IdentityHashMap hold shopID many times.
				params.put(new String("shopID"), logs.get(j));
			}
			
			send(accountTokens.get(i), params);
		}
	}

	@Override
	protected void onResponse(String result, String accountToken, Map<String, String> params) {
		super.onResponse(result, accountToken, params);
		
		try {
			JSONArray array = new JSONArray(result);
			
			// An empty array or success false keeps the rows without calling onFailure; only
			// exceptions reach the catch.
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				
				if (obj.getBoolean("success")) {
					deleteRemovedShops(accountToken, params);
				}
			}
		} catch (Exception e) {
			onFailure(accountToken, params);
			log.exception("del shop report error", e);
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "delShop.do";
	}
}
