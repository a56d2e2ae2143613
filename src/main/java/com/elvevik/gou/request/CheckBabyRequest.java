/*
 * Checks the server's copy of the user's product collection and mirrors it locally. parseResponse
 * reads the first object of the reply and, unless the server says noUpdate, replaces the local
 * baby collection table with the "collect" list in one content-provider batch; items flagged as
 * preferences also get a favourite-message row. When noUpdate is set, a BabyStatusRequest is
 * started for the product ids already stored. Completion goes out as a local broadcast, and
 * onFailure sends a separate fail action.
 */
package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.provider.FenvolinContract.BabyCollectionColumns;
import com.elvevik.gou.provider.FenvolinContract.FavMsgColumns;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckBabyRequest extends BaseRequest{

	/**
	 * Returned from parseResponse; both flags stay false when the reply omits them or parsing
	 * stops before they are read.
	 */
	public static class CheckBabyResult{
		public boolean noUpdate = false;
		public boolean hasMore = false;
	}
	
	public CheckBabyRequest(Context context, Map<String, String> params) {
		super(context, params);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "checkProduct.do";
	}

	@Override
	public Object parseResponse(Object response) {
		CheckBabyResult result = new CheckBabyResult();
		try {
			JSONArray array = (JSONArray)response;
			JSONObject obj = array.getJSONObject(0);
			if(obj.has("noUpdate")){
				result.noUpdate = obj.getBoolean("noUpdate");
			}
			// A true noUpdate skips the sync even when "collect" is present. hasMore is read after
			// the sync, so if it is missing the local table has already been rewritten and hasMore
			// stays false.
			if(obj.has("collect") && !result.noUpdate){
				JSONArray productList = obj.getJSONArray("collect");
				syncBabyList(productList);
				result.hasMore = obj.getBoolean("hasMore");
			}
		} catch (Exception e) {
			// Errors are only logged; the result keeps whatever flags were set before the failure,
			// and the broadcast below still goes out.
			log.error("pare checkbabyrequest response error", e);
		}
		// Only when the server reports no change are the locally stored ids sent on for a status
		// check.
		if(result.noUpdate){
			buildTask();
		}
		Intent intent = new Intent();
		intent.setAction("com.android.fenvolin.action.syncbaby.complete");
		intent.putExtra("noUpdate", result.noUpdate);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		AppUtils.getLocalBroadcastManager().sendBroadcast(intent);
		return result;
	}
	
	@Override
	public void onFailure(RequestException e) {
		super.onFailure(e);
		Intent intent = new Intent();
		intent.setAction("com.android.fenvolin.action.syncbaby.complete_fail");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		AppUtils.getLocalBroadcastManager().sendBroadcast(intent);
	}

	private void syncBabyList(JSONArray productList) throws Exception{
		ArrayList<ContentProviderOperation> operationBatch = new ArrayList<ContentProviderOperation>();
		//先清空本地的数据
		operationBatch.add(ContentProviderOperation.newDelete(BabyCollectionColumns.CONTENT_URI).build());
		// Walks the list backwards, so the first server item is inserted last and gets a date
		// equal to or later than the rest; items A, B, C are inserted as C, B, A. The delete added
		// before the loop runs first in the batch and clears the old rows.
		for(int i=productList.length()-1;i>=0;i--){
			ContentValues value = new ContentValues();
			JSONObject j = productList.getJSONObject(i);
			value.put("baby_id", j.getString("productID"));
			value.put("baby_url", j.getString("img"));
			value.put("babay_isoffline", j.getBoolean("isOffline") ? 1 : 0);
			value.put("babay_ispreference", j.getBoolean("isPreference") ? 1 : 0);
			value.put("date", System.currentTimeMillis());
			value.put("baby_price", j.getString("price"));
			value.put("sub_app_name", j.getString("name"));
			Builder builder = ContentProviderOperation.newInsert(BabyCollectionColumns.CONTENT_URI);
			builder.withValues(value);
			operationBatch.add(builder.build());
			if (j.getBoolean("isPreference")) {
			String productid = j.getString("productID");
            // A favourite-message row is added only when AppUtils.isValueExists does not report
            // this id for type 0, so a repeated sync does not add it again.
            if (!AppUtils.isValueExists(productid,
                    0)) {
                Builder newBuilder = ContentProviderOperation
                        .newInsert(FavMsgColumns.CONTENT_URI);
                ContentValues preferenceValues = new ContentValues();
                preferenceValues.put("value", productid);
                preferenceValues.put("type",
                        0);
                preferenceValues.put("item_time",
                        System.currentTimeMillis());
                preferenceValues.put("readed",
                        0);
                newBuilder.withValues(preferenceValues);
                operationBatch.add(newBuilder.build());
            }
			}
		}
		context.getContentResolver().applyBatch(FenvolinContract.AUTHORITY, operationBatch);
	}
	
	private void buildTask(){
		new BabyStatusRequest(context, getExistingProductIds()).execute();
	}
	
	private Map<String,String> getExistingProductIds(){
		Map<String,String> existingProducts = new IdentityHashMap<String, String>();
		Cursor cursor = context.getContentResolver().query(BabyCollectionColumns.CONTENT_URI, new String[]{"baby_id"}, null, null, "date DESC");
		// A null cursor yields an empty map, so the status request is sent with no ids.
		if(cursor != null){
			while(cursor.moveToNext()){
				// a fresh key object per entry, so the identity map keeps every id
				existingProducts.put(new String("product_id"), cursor.getString(0));
			}
			cursor.close();
		}
		return existingProducts;
	}

}
