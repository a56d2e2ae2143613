/*
 * Applies per-shop favourite counts from the server to the local concern table and queues unread
 * type 1 messages for shops where AppUtils.isValueExists returns false. All updates and inserts go
 * through one applyBatch call. Any parse or database error is only logged, and the raw response is
 * returned either way, so callers receive no parsed result.
 */
package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;

public class PreferenceShopRequest extends BaseRequest {

    public PreferenceShopRequest(Context context, Map<String, String> args){
        super(context, args);
    }

    @Override
    public Object parseResponse(Object response){
        try{
            JSONObject json = (JSONObject)response;
            JSONArray result = json.getJSONArray("result");
            // A missing result array throws and is logged; an empty one writes nothing.
            if (result != null && result.length() > 0){
                ArrayList<ContentProviderOperation> actions = new ArrayList<ContentProviderOperation>();
                for (int i=0; i<result.length(); ++i){
                    JSONObject item = result.getJSONObject(i);
                    // The server's app_id is matched against the local app_name column.
                    String appName = item.getString("app_id");
                    int favCount = item.getInt("count");
                    ContentValues values = new ContentValues();
                    values.put("preference_num", favCount);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(FenvolinContract.ConcernColumns.CONTENT_URI);
                    // The selection is bound as an argument rather than concatenated, so any
                    // characters in the name stay literal.
                    builder.withSelection("app_name=?", new String[] { appName });
                    builder.withValues(values);
                    actions.add(builder.build());
                    //收藏量变化通知
                    if(!AppUtils.isValueExists(appName, 1))
                    {
                    	builder = ContentProviderOperation.newInsert(FenvolinContract.FavMsgColumns.CONTENT_URI);
	                    values = new ContentValues();
	                    values.put("value", appName);
	                    values.put("type", 1);
	                    values.put("item_time", System.currentTimeMillis());
	                    values.put("readed", 0);
	                    builder.withValues(values);
	                    actions.add(builder.build());
                    }
                }

                if (actions.size() > 0){
                    context.getContentResolver().applyBatch(FenvolinContract.AUTHORITY, actions);
                }
            }
        }catch(Exception ex){
            log.error("parse getPreferenceShop error", ex);
        }
        return response;
    }

    @Override
    protected String getUrl(){
        return ServerUrls.apiHost + "getPreferenceShop.do";
    }
}
