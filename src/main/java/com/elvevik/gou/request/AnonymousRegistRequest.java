package com.elvevik.gou.request;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.helper.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnonymousRegistRequest extends BaseRequest {

    public AnonymousRegistRequest(Context context) {
        super(context);
    }

    /**
     * A missing guid reads as empty, so the new userId is still saved. An empty guid is not
     * saved. Errors are printed and the raw response is still returned.
     */
    @Override
    public Object parseResponse(Object response) {
        try {
            JSONArray json = (JSONArray) response;
            JSONObject obj = json.getJSONObject(0);
            String userId = obj.getString("userId");
            String guid = obj.optString("guid");
            PreferenceStore.putString(
                    "userid_key", userId);
            if(!TextUtils.isEmpty(guid)){
                FileStorage.saveGuid(context, guid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "anonymousRegist.do";
    }

}
