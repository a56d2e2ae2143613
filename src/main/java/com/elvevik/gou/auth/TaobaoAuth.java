/*
 * Taobao login platform. Its login and callback URLs come from the "taobao" object of the
 * "platform" config JSON, and the built-in URL is used on any read error or empty value. The login
 * URL then gets the current user id as its state parameter. The callback lookup is static so it
 * can run without an instance, and the instance override simply delegates to it. The share title
 * is empty and the display name carries a Taobao account label.
 */
package com.elvevik.gou.auth;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.R;
import com.elvevik.gou.helper.AppUtils;

import org.json.JSONObject;

public class TaobaoAuth extends AuthPlatform {

    public static boolean enabled = false;

    public TaobaoAuth(Context context) {
        super(context);
    }

    /**
     * Reads taobao.callback; a missing config, invalid JSON or a missing key keeps the built-in
     * URL, and an empty value restores it.
     */
    public static String getTaobaoCallbackUrl(Context context) {
        String baseUrl = "http://login.store.example/mobile/taobao.html";
        String configApi = AppUtils.getConfigValue(context, "platform");
        try {
            baseUrl = new JSONObject(configApi).getJSONObject("taobao").getString("callback");
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://login.store.example/mobile/taobao.html";
        }
        return baseUrl;
    }

    @Override
    public String getLoginUrl() {
        String url = "https://oauth.taobao.com/authorize?response_type=token&scope=promotion,item,usergrade&client_id=YOUR_TAOBAO_APP_KEY" +
                "&redirect_uri=http://login.store.example/mobile/taobao.html&view=wap";
        String result = AppUtils.getConfigValue(context, "platform");
        try  {
            // Any failure here keeps the built-in URL assigned above; an empty configured string
            // falls back below.
            url = new JSONObject(result).getJSONObject("taobao").getString("loginurl");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            url = "https://oauth.taobao.com/authorize?response_type=token&scope=promotion,item,usergrade&client_id=YOUR_TAOBAO_APP_KEY" +
                    "&redirect_uri=http://login.store.example/mobile/taobao.html&view=wap";
        }
        // translateUrl appends "&state=" plus the current user id, or leaves the URL unchanged
        // when there is no id.
        return translateUrl(url);
    }

    @Override
    public String getCallbackUrl(Context context) {
        return getTaobaoCallbackUrl(context);
    }

    @Override
    public String getAuthorizeTitle() {
        return context.getString(R.string.mlg_taobao_authorize_title);
    }

    @Override
    public String getShareTitle() {
        return "";
    }

    @Override
    public String getPlatformId() {
        // Must match the "taobao" key in AccountHelper.getPlatform, which getTaobaoNick also uses.
        return "taobao";
    }

    @Override
    public String getDisplayName() {
        return "淘宝账号：" + super.getDisplayName();
    }
}
