/*
 * Inserts one received message into the push table and then deletes rows more than three days
 * older than it. Runs inline from MessageTask and queued from PushDatabase.saveMessage, and writes
 * through the database helper that PushDatabase holds.
 */
package com.fenvolin.lib.push;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenvolin.lib.monitor.Monitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class SaveMessageTask implements Runnable {
	final JSONObject message;
	final PushDatabase manager;

	SaveMessageTask(PushDatabase manager, JSONObject message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			SQLiteDatabase database = PushDatabase.helper.getWritableDatabase();
			String pushId = message.optString("PushId");
			// An id without a timestamp part falls back to the current time inside parseTimestamp.
			long timestamp = manager.parseTimestamp(pushId);
			String content = message.toString();
			ContentValues values = new ContentValues();
			values.put("date", timestamp);
			values.put("md5", Md5Util.md5(content));
			// A message without a PushId gets the current time as its push_id, so later duplicates
			// of it can only be found through the md5 column.
			values.put("push_id", TextUtils.isEmpty(pushId) ? ("" + System.currentTimeMillis()) : pushId);
			database.insert("push", null, values);

			// drop records older than 3 days
			long expire = timestamp - 259200000L;
			// Expiry is relative to this message's timestamp, not the clock; for a timestamp of
			// 300000000 the cutoff is 40800000.
			database.delete("push", "date<" + expire, null);

			if (TextUtils.isEmpty(pushId)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "pushID is empty");
				Monitor.reportEvent("push_error", params);
			}

			PushDatabase.logger.debug("has insert one push message：[" + content + "]-[" + pushId + "]");
		} catch (Exception e) {
			// A failed insert or delete is reported twice, as a push_error event and as an error
			// carrying the message text.
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "pushID save error:[" + e.getMessage() + "]");
			Monitor.reportEvent("push_error", params);
			Monitor.reportError("[push]-" + e.getMessage() + "-" + message.toString());

			PushDatabase.logger.error("insert push message error", e);
		}
	}
}
