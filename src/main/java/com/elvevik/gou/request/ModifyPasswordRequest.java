/*
 * Sends a password-change request to the account endpoint and turns the JSON "result" object into
 * a success flag and a business code. When the change succeeds and a "user" object comes back,
 * that user is parsed and saved through AccountHelper, so the stored account matches the server's
 * copy. Parse errors are logged and swallowed. The method returns null if it fails before the
 * result object exists, or a partly filled result if it fails later.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AccountHelper.UserInfo;
import com.elvevik.gou.config.ServerUrls;

public class ModifyPasswordRequest extends BaseRequest {

    public ModifyPasswordRequest(Context context, Map<String, String> params, Message callback) {
        super(context, params, callback);
    }

    @Override
    public Object parseResponse(Object response) {
        // Declared outside the try so that the catch path can still return it, whether null or
        // partly filled.
        ModifyPasswordResult result = null;
        try {
            JSONObject json = (JSONObject) response;
            JSONObject jso = json.getJSONObject("result");
            JSONObject ju = jso.optJSONObject("user");
            result = new ModifyPasswordResult();

            result.success = jso.getBoolean("success");
            result.bizCode = jso.getInt("bizCode");
            // toString of a JSONObject is at least "{}", so success and the presence of a user
            // decide whether the returned user is stored through AccountHelper.
            if (result.success && ju != null && !TextUtils.isEmpty(ju.toString())) {
                // The user object is turned back into text because UserInfo.parse is called with a
                // string.
                UserInfo user = UserInfo.parse(ju.toString());
                AccountHelper.saveUserInfo(context, user);
            }
        } catch (Exception e) {
            log.error("parse login response error", e);
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "account/modifyPwd.do";
    }

    public static class ModifyPasswordResult {
        public boolean success;
        public int bizCode;
    }
}
