/*
 * Weibo login platform. Login and callback URLs come from the "sina" object of the "platform"
 * config JSON, and the built-in URL is used when that config is missing, invalid or empty. The
 * login URL then gets the current user id as its state parameter. Titles come from string
 * resources, and the display name is prefixed with a Weibo account label.
 */
package com.elvevik.gou.auth;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.R;
import com.elvevik.gou.helper.AppUtils;

import org.json.JSONObject;

public class WeiboAuth extends AuthPlatform {
    public WeiboAuth(Context context) {
        super(context);
    }

    @Override
    public String getLoginUrl() {
        String url = "https://api.weibo.com/oauth2/authorize?response_type=token&with_offical_account=1&forcelogin=true" +
                "&client_id=YOUR_WEIBO_APP_KEY&redirect_uri=https://login.shop.example/mobile/sina_weibo.html&display=mobile";
        String configApi = AppUtils.getConfigValue(context, "platform");
        try {
            // Any failure reading sina.loginurl keeps the built-in URL set above, and an empty
            // configured value falls back below.
            url = new JSONObject(configApi).getJSONObject("sina").getString("loginurl");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            url = "https://api.weibo.com/oauth2/authorize?response_type=token&with_offical_account=1&forcelogin=true" +
                    "&client_id=YOUR_WEIBO_APP_KEY&redirect_uri=https://login.shop.example/mobile/sina_weibo.html&display=mobile";
        }
        // translateUrl appends "&state=" plus the current user id, because the URL already
        // contains "?".
        return translateUrl(url);
    }

    @Override
    public String getCallbackUrl(Context context) {
        String baseUrl = "https://login.shop.example/mobile/sina_weibo.html";
        String configApi = AppUtils.getConfigValue(context, "platform");
        try {
            // Uses the same fallback rule as the login URL, with the "callback" key.
            baseUrl = new JSONObject(configApi).getJSONObject("sina").getString("callback");
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://login.shop.example/mobile/sina_weibo.html";
        }
        return baseUrl;
    }

    @Override
    public String getAuthorizeTitle() {
        return context.getString(R.string.mlg_sina_authorize_title);
    }

    @Override
    public String getShareTitle() {
        return context.getString(R.string.mlg_sharetoweibo);
    }

    @Override
    public String getPlatformId() {
        // Must match the "sina" key in AccountHelper.getPlatform and the platform field of stored
        // binds.
        return "sina";
    }

    @Override
    public String getDisplayName() {
        return "微博号：" + super.getDisplayName();
    }
}
