/*
 * Same flow as the product upload, but for shops. doReport stores each given shop id as a type-2
 * row whose key and content are both the id, after dropping any queued type-3 row for it. It then
 * posts each account's type-2 rows as repeated shopID parameters. Status code 0 with result "true"
 * lets deleteSentShops remove them; other replies and exceptions leave them for a later sync.
 */
package com.elvevik.gou.report;

import android.content.Context;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddShopReportTask extends ReportTask {
	private List<String> shopIds;

	public AddShopReportTask(Context context) {
		super(context);
	}
	
	public AddShopReportTask(Context context, List<String> shopIds) {
		super(context);
		this.shopIds = shopIds;
	}
	
	/**
	 * Row content is the bare shop id, so the sent values go into the IN list unchanged, with no
	 * JSON parsing. For ids a and b the selection becomes logkey in('a','b') AND account_token=...
	 * AND logtype=2.
	 */
	private void deleteSentShops(String accountToken, Map<String, String> params) {
		// Only shopID entries are picked, so the userID and apiv entries added by send are
		// skipped.
		String[] ids = getParamValues("shopID", params);
		StringBuilder shops = new StringBuilder();
		
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				shops.append(",");
			}
			
			shops.append(quote(ids[i]));
		}
		
		String selection = "logkey in(" + shops.toString() + ")";
		selection += " AND account_token=" + quote(accountToken);
		selection += " AND logtype=2";
		int result = context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, selection, null);
		log.debug("add shop report " + (result == ids.length && result > 0 ? "success" : "error"));
	}
	
	@Override
	protected void doReport() {
		if (shopIds != null && shopIds.size() > 0) {
			for (int i = 0; i < shopIds.size(); i++) {
				// Removing a queued type-3 row first means adding a shop cancels an earlier
				// pending removal of it for this account.
				String selection = "logkey=" + quote(shopIds.get(i));
				selection += " AND account_token=" + quote(getAccountToken());
				selection += " AND logtype=3";
				context.getContentResolver().delete(UdcLogColumns.CONTENT_URI, selection, null);
				saveLog(2, shopIds.get(i), shopIds.get(i));
			}
		}
		
		List<String> accountTokens = loadAccountTokens(2);
		
		for (int i = 0; i < accountTokens.size(); i++) {
			Map<String, String> params = new IdentityHashMap<String, String>();
			List<String> logs = loadLogs(2, accountTokens.get(i));
			
			for (int j = 0; j < logs.size(); j++) {
				// A fresh key instance per row lets the IdentityHashMap hold shopID many times.
				params.put(new String("shopID"), logs.get(j));
			}
			
			// send skips an account whose params stayed empty.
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
				deleteSentShops(accountToken, params);
			} else {
				onFailure(accountToken, params);
			}
		} catch (Exception e) {
			onFailure(accountToken, params);
			log.exception("add shop report error", e);
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "uploadStoreShops.do";
	}
}
