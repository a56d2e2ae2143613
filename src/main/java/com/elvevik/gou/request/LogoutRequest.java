/*
 * Calls the userQuit endpoint and stores the userID found under "result" as the guest token
 * through AccountHelper.
 */
package com.elvevik.gou.request;

import android.content.Context;

import org.json.JSONObject;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.config.ServerUrls;

public class LogoutRequest extends BaseRequest {

    public LogoutRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "userQuit.do";
    }

    @Override
    public Object parseResponse(Object src) {
        JSONObject jsonRoot = (JSONObject) src;
        // Parse failures are only logged, so the raw response is returned either way and the
        // stored guest token is then left unchanged.
        try {
            JSONObject resultJson = jsonRoot.getJSONObject("result");
            String guestToken = resultJson.getString("userID");
            AccountHelper.saveGuestToken(context, guestToken);
        } catch (Exception e) {
            log.error("parse quiet response error", e);
        }

        return src;
    }
}
