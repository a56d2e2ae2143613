/*
 * Checks the server's list of followed shops and mirrors it locally. parseResponse takes the first
 * object of the reply and, unless noUpdate is set, replaces the concern table with the "collect"
 * list in one content-provider batch. It then broadcasts completion with the noUpdate flag, and
 * onFailure broadcasts a separate fail action.
 */
package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckShopRequest extends BaseRequest{

	/**
	 * Both flags stay false when the reply omits them or parsing stops before they are read.
	 */
	public static class CheckShopResult{
		public boolean noUpdate = false;
		public boolean hasMore = false;
	}
	
	public CheckShopRequest(Context context, Map<String, String> params) {
		super(context, params);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "checkShop.do";
	}

	@Override
	public Object parseResponse(Object response) {
		CheckShopResult result = new CheckShopResult();
		try {
			JSONArray array = (JSONArray)response;
			JSONObject obj = array.getJSONObject(0);
			if(obj.has("noUpdate")){
				result.noUpdate = obj.getBoolean("noUpdate");
			}
			// hasMore is read only after the local table was rewritten, so a missing hasMore
			// leaves the sync in place but the flag false.
			if(obj.has("collect") && !result.noUpdate){
				JSONArray shopList = obj.getJSONArray("collect");
				syncShopList(shopList);
				result.hasMore = obj.getBoolean("hasMore");
			}
		} catch (Exception e) {
			// Parse and storage errors are only logged; the completion broadcast below is still
			// sent.
			log.error("checkshoprequest response error", e);
		}
		Intent intent = new Intent();
		intent.putExtra("noUpdate", result.noUpdate);
		intent.setAction("com.android.fenvolin.action.syncshop.complete");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		AppUtils.getLocalBroadcastManager().sendBroadcast(intent);
		return result;
	}
	
	@Override
	public void onFailure(RequestException e) {
		super.onFailure(e);
		Intent intent = new Intent();
		intent.setAction("com.android.fenvolin.action.syncshop.complete_fail");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		AppUtils.getLocalBroadcastManager().sendBroadcast(intent);
	}

	private void syncShopList(JSONArray shopList) throws Exception{
		ArrayList<ContentProviderOperation> operationBatch = new ArrayList<ContentProviderOperation>();
		//先清空本地的数据
		operationBatch.add(ContentProviderOperation.newDelete(ConcernColumns.CONTENT_URI).build());
		// Reverse order means the first shop in the reply is inserted last, with a date no earlier
		// than the others; the batch's leading delete clears the table before any insert.
		for(int i=shopList.length()-1;i>=0;i--){
			ContentValues value = new ContentValues();
			JSONObject j = shopList.getJSONObject(i);
			value.put("app_name", j.getString("appName"));
			value.put("shop_url", j.getString("imgUrl"));
			value.put("entrance_name", j.getString("entranceName"));
			value.put("shop_grade", j.getInt("shopGrade"));
			// The shop_type text is turned into the stored mall code by MallHelper.
			value.put("shopType", MallHelper.getMallCode(j.getString("shop_type")));
			value.put("platformlog", j.getString("third_platform_small_logo"));
			value.put("date", System.currentTimeMillis());
			// preference_num defaults to 0 and is overwritten only when the reply carries
			// preferenceNum.
			value.put("preference_num", 0);
			if(j.has("preferenceNum")){
			    value.put("preference_num", j.getInt("preferenceNum"));
			}
			Builder builder = ContentProviderOperation.newInsert(ConcernColumns.CONTENT_URI);
			builder.withValues(value);
			operationBatch.add(builder.build());
		}
		context.getContentResolver().applyBatch(FenvolinContract.AUTHORITY, operationBatch);
	}

}
