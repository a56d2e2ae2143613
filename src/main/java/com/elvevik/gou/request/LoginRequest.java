/*
 * Sends the phone-number login params to loginForPhoneNumber and turns the response's result
 * object into a LoginResult. A present user object is parsed, stored through AccountHelper and
 * attached, then bizCode is read. Any parse error logs and returns null, never a partial result.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.config.ServerUrls;

public class LoginRequest extends BaseRequest {

    public LoginRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "loginForPhoneNumber.do";
    }

    @Override
    public Object parseResponse(Object src) {
        LoginResult result = new LoginResult();
        try {
            JSONObject root = (JSONObject) src;
            JSONObject resultJson = root.getJSONObject("result");
            if (resultJson.has("user")) {
                JSONObject userJson = resultJson.getJSONObject("user");
                // The user object is turned back into a string because UserInfo.parse takes text.
                AccountHelper.UserInfo userInfo = AccountHelper.UserInfo.parse(userJson.toString());
                // The save runs before the null check, with whatever parse returned. Only
                // result.user is guarded.
                AccountHelper.saveUserInfo(context, userInfo);
                if (userInfo != null) {
                    result.user = userInfo;
                }
            }
            // Read after the user block; any exception gives null, which the handler reports as a
            // failure.
            result.bizCode = resultJson.getInt("bizCode");
        } catch (Exception e) {
            log.error("parse login response error", e);
            return null;
        }
        return result;
    }

    /**
     * A returned LoginResult always has bizCode read from the response. user stays null when the
     * response has no user object or parse gives null.
     */
    public static class LoginResult {
        public AccountHelper.UserInfo user;
        public int bizCode;
    }
}
