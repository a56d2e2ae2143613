/*
 * Parses the server's answer listing offline, preference and price-drop product ids, then mirrors
 * it into the local baby collection table and the favourite message table. parseResponse builds a
 * BabyStatus from the JSON result and hands it to updateBabyStatus, which first reads the ids
 * currently flagged offline and preferred. If both sets match the server's and no price drops
 * arrived, nothing is written. Otherwise one batch clears both flags on the whole table, sets them
 * again for the listed ids, and inserts unread messages for ids where AppUtils.isValueExists
 * returns false. A parse failure returns the partly filled BabyStatus without touching the
 * database.
 */
package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;

/**
 * 查询商铺降价和上下架通知
 */
public class BabyStatusRequest extends BaseRequest {
	/**
	 * Holds the three id lists from one response; parseResponse sets each one to a list, which is
	 * empty when its key is absent.
	 */
	public static class BabyStatus {
		public List<String> offlineList;
		public List<String> preferenceList;
		public List<String> priceDownList;
	}
	
	public BabyStatusRequest(Context context, Map<String, String> args) {
		super(context, args);
	}

	/**
	 * Compares local flags with bs and, if they differ, writes all changes through one applyBatch
	 * call; a failing batch is only logged.
	 */
	private void updateBabyStatus(Context context, BabyStatus bs) {
		String babyId = null;

		List<String> offline = new ArrayList<String>();
		// Collects the ids now flagged offline so the server's list can be compared with local
		// state before anything is written.
		Cursor c = context.getContentResolver().query(
				FenvolinContract.BabyCollectionColumns.CONTENT_URI,
				new String[] { "baby_id" },
				"babay_isoffline=1", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				babyId = c.getString(0);
				offline.add(babyId);
			}
			c.close();
		}

		List<String> prefers = new ArrayList<String>();
		c = context.getContentResolver().query(
				FenvolinContract.BabyCollectionColumns.CONTENT_URI,
				new String[] { "baby_id" },
				"babay_ispreference=1", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				babyId = c.getString(0);
				prefers.add(babyId);
			}
			c.close();
		}

		// Skips all writes when both flag sets already match, ignoring order, and there are no
		// price drops; e.g. local offline [a,b], server [b,a], equal preferences and an empty
		// price list return here.
		if(isSameList(offline,bs.offlineList) && isSameList(prefers, bs.preferenceList)
				&& (bs.priceDownList == null || bs.priceDownList.isEmpty()))
			return;
		
		ArrayList<ContentProviderOperation> actions = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(FenvolinContract.BabyCollectionColumns.CONTENT_URI);
		ContentValues values = new ContentValues();
		// Both flags are reset on every row first, since this update has no selection; ids the
		// server no longer lists therefore lose their flag.
		values.put("babay_isoffline", 0);
		values.put("babay_ispreference", 0);
		builder.withValues(values);
		actions.add(builder.build());

		
		//update offline babies
		List<String> offlineList = bs.offlineList;
		if ((offlineList != null) && (offlineList.size() > 0)) {
			// Builds one placeholder per id, e.g. three ids give ?,?,? so the selection reads
			// baby_id in(?,?,?) with the ids bound as arguments.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < offlineList.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append("?");
			}
			builder = ContentProviderOperation
					.newUpdate(FenvolinContract.BabyCollectionColumns.CONTENT_URI);
			values = new ContentValues();
			values.put("babay_isoffline", 1);
			builder.withValues(values);
			builder.withSelection("baby_id in(" + sb.toString() + ")",
					offlineList.toArray(new String[0]));
			actions.add(builder.build());
		}

		List<String> preflist = bs.preferenceList;
		if ((preflist != null) && (preflist.size() > 0)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < preflist.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append("?");
			}
			builder = ContentProviderOperation
					.newUpdate(FenvolinContract.BabyCollectionColumns.CONTENT_URI);
			values = new ContentValues();
			values.put("babay_ispreference", 1);
			builder.withSelection("baby_id in(" + sb.toString() + ")",
					preflist.toArray(new String[0]));
			builder.withValues(values);
			actions.add(builder.build());
		}

		//添加收藏变更提醒
		for (int i = 0; i < preflist.size(); i ++)
		{
			// A type 0 unread message is added only for preferred ids where isValueExists(id, 0)
			// returns false.
			if(!AppUtils.isValueExists(preflist.get(i), 0))
			{
				builder = ContentProviderOperation.newInsert(FenvolinContract.FavMsgColumns.CONTENT_URI);
				values = new ContentValues();
				values.put("value", preflist.get(i));
				values.put("type", 0);
				values.put("item_time", System.currentTimeMillis());
	            values.put("readed", 0);
				builder.withValues(values);
				actions.add(builder.build());
			}
		}
		
		//添加降价变更提醒
		List<String> pricelist = bs.priceDownList;
		for (int i = 0; i < pricelist.size(); i ++)
		{
			// Price-drop ids follow the same rule, checked and recorded as type 3.
			if(!AppUtils.isValueExists(pricelist.get(i), 3))
			{
				builder = ContentProviderOperation.newInsert(FenvolinContract.FavMsgColumns.CONTENT_URI);
				values = new ContentValues();
				values.put("value", pricelist.get(i));
				values.put("type", 3);
				values.put("item_time", System.currentTimeMillis());
	            values.put("readed", 0);
				builder.withValues(values);
				actions.add(builder.build());
			}
		}
		
		
		
		// 批量更新
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(FenvolinContract.AUTHORITY, actions);
		} catch (Exception e) {
			log.error("can't upate baby status", e);
		}
	}

	//判断两个list是否相等
	private boolean isSameList(List<String> l1 ,List<String> l2){
		// Null and empty count as equal; otherwise sizes must match and each element of l1 must be
		// in l2, so order is ignored and [a,a,b] against [a,b,b] also counts as equal.
		boolean rtn = false;
		int i = 0;
		
		if(((l1 == null) || (l1.size() == 0)) && ((l2 == null) || (l2.size() == 0)))
		{
			return true;
		}
		else if(((l1 == null) || (l1.size() == 0)) && (l2 != null) && (l2.size() > 0))
		{
			return false;
		}else if((l1 != null) && (l2 == null) && (l1.size() > 0))
		{
			return false;
		}
		else{
			if(l1.size() != l2.size())
				return false;
			for (i = 0; i < l1.size(); i ++){
				if(l2.contains(l1.get(i))){
					rtn = true;
				}else{
					rtn = false;
					break;
				}
			}
		}
		return rtn;
	}
	
	
	@Override
	public Object parseResponse(Object response) {
		BabyStatus bs = new BabyStatus();
		try {
			// Each list key is optional; offline and price-drop arrays hold plain strings, while
			// preference entries are objects whose product_id is taken, as an empty string if
			// missing.
			JSONObject resp = (JSONObject) response;
			JSONObject result = resp.getJSONObject("result");

			List<String> offlineList = new ArrayList<String>();
			if (result.has("offLineList")) {
				JSONArray arr = result.getJSONArray("offLineList");
				for (int i = 0; i < arr.length(); ++i) {
					offlineList.add(arr.getString(i));
				}
			}
			bs.offlineList = offlineList;

			List<String> preferenceList = new ArrayList<String>();
			if (result.has("preferenceList")) {
				JSONArray arr = result.getJSONArray("preferenceList");
				JSONObject item;
				for (int i = 0; i < arr.length(); ++i) {
					item = arr.getJSONObject(i);
					preferenceList.add(item.optString("product_id"));
				}
			}
			bs.preferenceList = preferenceList;
			
			List<String> priceDownList = new ArrayList<String>();
			if (result.has("priceDownList")) {
				JSONArray arr = result.getJSONArray("priceDownList");
				for (int i = 0; i < arr.length(); ++i) {
					priceDownList.add(arr.getString(i));
				}
			}
			bs.priceDownList = priceDownList;
			
		} catch (Exception ex) {
			log.error("pare checkBabyStatusRequest response error", ex);
			// On any parse error the partial result is returned and the database is left
			// unchanged.
			return bs;
		}

		// The database sync runs on the thread calling parseResponse, before the result is
		// returned.
		updateBabyStatus(context, bs);
		return bs;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "getOffLineOrPreferences.do";
	}

}
