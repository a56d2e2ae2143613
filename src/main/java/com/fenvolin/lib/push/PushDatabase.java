/*
 * Keeps a SQLite record of received push messages so that MessageTask can skip duplicates. One
 * instance is created lazily, and its open helper is kept in a static field that SaveMessageTask
 * uses directly to write rows. Messages are matched by their PushId when they have one and
 * otherwise by the MD5 of their JSON text, the same hash SaveMessageTask stores.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;
import com.fenvolin.lib.monitor.Monitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushDatabase {

	final static Logger logger = LoggerRegistry.getLogger("kdpush");

	/**
	 * Shared with SaveMessageTask and replaced each time the constructor runs.
	 */
	static SQLiteOpenHelper helper;
	private static Context context;
	private static PushDatabase instance;

	private PushDatabase(Context context) {
		helper = new DatabaseHelper(context);
		PushDatabase.context = context.getApplicationContext();
	}

	// push ids carry their timestamp after the first underscore
	long parseTimestamp(String pushId) {
		try {
			if (!TextUtils.isEmpty(pushId)) {
				String[] array = pushId.split("_");
				// The part between the first and second underscore is used, so "x_12345" gives
				// 12345; a missing part or a non-number is reported as a push_error and the
				// current time is returned, while an empty id returns the current time without a
				// report.
				return Long.parseLong(array[1]);
			}
		} catch (Exception e) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "pushID Malformed:[" + pushId + "]");
			Monitor.reportEvent("push_error", params);
			logger.error("obtain push timestamp error", e);
		}
		return System.currentTimeMillis();
	}

	public static synchronized PushDatabase getInstance(Context context) {
		if (instance == null) {
			// Later calls return this instance and ignore their context argument.
			instance = new PushDatabase(context);
		}
		return instance;
	}

	boolean hasReceived(Context context, JSONObject json) {
		try {
			SQLiteDatabase database = helper.getReadableDatabase();
			String pushId = json.optString("PushId");

			String selection = null;
			String[] selectionArgs;
			if (!TextUtils.isEmpty(pushId)) {
				selection = "push_id=?";
				selectionArgs = new String[]{ pushId };
			} else {
				// Without a PushId the whole JSON text is hashed; this matches only if it
				// serializes to the same string that SaveMessageTask hashed.
				String md5 = Md5Util.md5(json.toString());
				selection = "md5=?";
				selectionArgs = new String[]{ md5 };
			}

			Cursor cursor = database.query("push", new String[]{ "_id" }, selection, selectionArgs, null, null, null, null);

			if (cursor != null) {
				// Any matching row means the message was seen before.
				boolean contains = cursor.moveToNext();
				cursor.close();
				return contains;
			}
		} catch (Exception e) {
			// Any exception, including a null json, is logged and the message is treated as not
			// yet received.
			logger.error("check has received error", e);
		}
		return false;
	}

	void saveMessage(Context context, JSONObject json) {
		// Unlike MessageTask's inline save, this queues the write behind any tasks already on the
		// executor.
		TaskExecutor.execute(new SaveMessageTask(this, json));
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context.getApplicationContext(), "kdpush.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// date holds the message's timestamp in milliseconds and is the column SaveMessageTask
			// uses to expire old rows.
			db.execSQL("create table push(_id integer primary key,push_id text,content text,md5 text,date integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
