/*
 * Value types whose toString output is stored as the content of a log row and later posted as it
 * is. ProductReport and AdClick serialize to JSON objects, which the delete steps parse back.
 * ActionLog serializes to one comma-separated text line.
 */
package com.elvevik.gou.report;

import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.AppUtils;

import org.json.JSONObject;

public class ReportModels {

	public static class ProductReport {
		public String reqId;
		public String amount;
		public String productId;
		public String tokenId;
		
		/**
		 * Null fields are left out of the JSON because put with a null value removes the key.
		 * Removing sent rows later needs productID to be present.
		 */
		@Override
		public String toString() {
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("reqID", reqId);
				obj.put("am", amount);
				obj.put("productID", productId);
				obj.put("tokenid", tokenId);
			} catch (Exception e) {
			}
			
			return obj.toString();
		}
	}
	
	public static class AdClick {
		public String position;
		public String openType;
		public String url;
		
		public AdClick(String position, String openType, String url) {
			this.position = position;
			this.openType = openType;
			this.url = url;
		}
		
		@Override
		public String toString() {
			// The url key written here is what deleteSentAdClicks reads back to find the row.
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("position", position);
				obj.put("openType", openType);
				obj.put("url", url);
			} catch (Exception e) {
			}
			
			return obj.toString();
		}
	}
	
	public static class ActionLog {
		public String category;
		public String value;
		public String extra;
		public String logKey;
		public String accountToken;
		
		public ActionLog(String logKey, String category, String value, String extra) {
			this.logKey = logKey;
			this.category = category;
			this.value = value;
			this.extra = extra;
			// Read once at construction, from the app-wide context.
			accountToken = AccountHelper.getCurrentUserId(AppUtils.getAppContext());
		}
		
		@Override
		public String toString() {
			// The timestamp is taken each time toString runs, not when the log was built. The
			// trailing newline separates lines when ActionReportTask joins them. A null extra
			// becomes empty, while other null fields print as null.
			return accountToken + "," + System.currentTimeMillis() + "," + logKey + 
					"," + category + "," + value + "," + (TextUtils.isEmpty(extra) ? "" : extra) + "\n";
		}
	}
}
