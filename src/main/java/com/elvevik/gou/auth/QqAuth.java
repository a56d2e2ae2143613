/*
 * QQ login platform. Login and callback URLs come from the "qq" object of the "platform" config
 * JSON; the built-in URL is used when that config is missing, invalid or empty. The login URL then
 * gets the current user id as its state parameter. Titles come from string resources, and the
 * display name is prefixed with a QQ nickname label.
 */
package com.elvevik.gou.auth;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.R;
import com.elvevik.gou.helper.AppUtils;

import org.json.JSONObject;

public class QqAuth extends AuthPlatform {
    public QqAuth(Context context) {
        super(context);
    }

    @Override
    public String getLoginUrl() {
        String url = "https://graph.qq.com/oauth2.0/authorize?response_type=token&scope=get_user_info,upload_pic,add_share," +
                "add_topic&client_id=YOUR_QQ_APP_ID&redirect_uri=https://login.shop.example/mobile/tencent_qq.html&display=mobile";
        String result = AppUtils.getConfigValue(context, "platform");
        // Any failure reading qq.loginurl keeps the built-in URL set above, and an empty
        // configured value falls back below.
        try  {
            url = new JSONObject(result).getJSONObject("qq").getString("loginurl");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            url = "https://graph.qq.com/oauth2.0/authorize?response_type=token&scope=get_user_info,upload_pic,add_share," +
                    "add_topic&client_id=YOUR_QQ_APP_ID&redirect_uri=https://login.shop.example/mobile/tencent_qq.html&display=mobile";
        }
        // translateUrl appends "&state=" plus the current user id, because the URL already
        // contains "?".
        return translateUrl(url);
    }

    @Override
    public String getCallbackUrl(Context context) {
        String baseUrl = "https://login.shop.example/mobile/tencent_qq.html";
        String configApi = AppUtils.getConfigValue(context, "platform");
        try {
            // Uses the same fallback rule as the login URL, with the "callback" key.
            baseUrl = new JSONObject(configApi).getJSONObject("qq").getString("callback");
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://login.shop.example/mobile/tencent_qq.html";
        }
        return baseUrl;
    }

    @Override
    public String getAuthorizeTitle() {
        return context.getString(R.string.mlg_qq_authorize_title);
    }

    @Override
    public String getShareTitle() {
        return context.getString(R.string.mlg_sharetoqq);
    }

    @Override
    public String getPlatformId() {
        // Must match the "qq" key in AccountHelper.getPlatform and the platform field of stored
        // binds.
        return "qq";
    }

    @Override
    public String getDisplayName() {
        return "QQ昵称：" + super.getDisplayName();
    }
}
