/*
 * Posts the registration params to account/register.do and builds a RegisterResult from the
 * response's result object. bizCode is read first, and the user is parsed and stored only for
 * accepted codes. Unlike login, failures inside the try are only logged, so what the caller gets
 * depends on how far parsing got.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.config.ServerUrls;

public class RegisterRequest extends BaseRequest {

    public RegisterRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "account/register.do";
    }

    @Override
    public Object parseResponse(Object src) {

        // This cast is outside the try, so a response that is not a JSONObject throws to the
        // caller.
        JSONObject jsonRoot = (JSONObject) src;
        RegisterResult registerResult = null;
        try {

            JSONObject resultJson = jsonRoot.getJSONObject("result");
            // The result is created before bizCode is read. A missing result object returns null,
            // while a missing bizCode returns a result still holding -1.
            registerResult = new RegisterResult();
            registerResult.bizCode = resultJson.getInt("bizCode");

            // The user is parsed and saved only for bizCode 0 or 20024 when a "user" object is
            // present.
            if ((registerResult.bizCode == 0 || registerResult.bizCode == 20024) && resultJson.has("user")) {
                JSONObject userJson = resultJson.getJSONObject("user");
                registerResult.user = AccountHelper.UserInfo.parse(userJson.toString());
                // Nothing is saved when parse returns null.
                if (registerResult.user != null) {
                    AccountHelper.saveUserInfo(context, registerResult.user);
                }
            }
        } catch (Exception e) {
            log.error("parse register response error", e);
        }

        return registerResult;
    }

    public static class RegisterResult {
        public AccountHelper.UserInfo user;
        public int bizCode = -1;
    }
}
