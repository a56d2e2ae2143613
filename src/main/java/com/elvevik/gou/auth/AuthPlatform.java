/*
 * Base class for the login platforms. Each subclass supplies its platform id, titles and login
 * URL. The base finds that platform's Account2 among the binds of the stored user record and
 * answers user id, display name and token from it. Account2 is the bind entry that
 * AccountHelper.UserInfo parses and writes back through toJson.
 */
package com.elvevik.gou.auth;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.List;

import org.json.JSONObject;

public abstract class AuthPlatform {
    protected static final Logger logger = LoggerFactory.getLogger("share");

    public static class Account2 {
        public String platform;

        public String userId;

        public String name;

        public String token;

        /**
         * Exceptions from put are swallowed. Null fields are left out, because JSONObject.put
         * removes a key given null.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userID", userId);
                jsonObject.put("name", name);
                jsonObject.put("token", token);
                jsonObject.put("platform", platform);
            } catch (Exception ignored) {
            }
            return jsonObject.toString();
        }
    }

    public static final String renrenLoginUrl = ServerUrls.loginHost + "mobile/loginRenren.html";
    public static final String doubanLoginUrl = ServerUrls.loginHost + "mobile/loginDouban.html";

    public static final String taobaoLogoutUrl = ServerUrls.loginHost + "mobile/logoutTaobao.html";
    public static final String sinaLogoutUrl = ServerUrls.loginHost+"mobile/logoutSinaWeibo.html";
    public static final String qqLogoutUrl = ServerUrls.loginHost+"mobile/logoutQQ.html";
    public static final String renrenLogoutUrl = ServerUrls.loginHost+"mobile/logoutRenren.html";
    public static final String doubanLogoutUrl = ServerUrls.loginHost+"mobile/logoutDouban.html";

    protected Context context;

    public AuthPlatform(Context context) {
        this.context = context;
    }

    public abstract String getLoginUrl();

    /**
     * Fallback for platforms without a callback; QqAuth, TaobaoAuth and WeiboAuth override it.
     */
    public String getCallbackUrl(Context context) {
        return "none";
    }

    // Puts the current user id into the url's "state" parameter.
    protected String translateUrl(String url) {
        // An empty current id leaves the url unchanged. With id kc3-x, "a?state=" becomes
        // "a?state=kc3-x", "a?b=1" becomes "a?b=1&state=kc3-x" and "a" becomes "a?state=kc3-x". An
        // existing value is prefixed, not replaced ("state=abc" becomes "state=kc3-xabc"), and
        // every occurrence is rewritten.
        String currentUserId = AccountHelper.getCurrentUserId(context);
        String result = url;
        if (!TextUtils.isEmpty(currentUserId)) {
            if (result.indexOf("state=") > 0) {
                result = result.replaceAll("state=", "state=" + currentUserId);
            } else if (result.indexOf("?") > 0) {
                result = result + "&state=" + currentUserId;
            } else {
                result = result + "?state=" + currentUserId;
            }
        }
        logger.debug("after translate url:" + result);
        return result;
    }

    public abstract String getAuthorizeTitle();

    public abstract String getShareTitle();

    public abstract String getPlatformId();

    public String getUserId() {
        Account2 account = findAccount();
        return account == null ? "" : account.userId;
    }

    public String getDisplayName() {
        Account2 account = findAccount();
        // Uses the name when it is non-empty, otherwise the user id; returns "" when the platform
        // is not bound.
        return account == null ? "" : TextUtils.isEmpty(account.name) ? account.userId : account.name;
    }

    public String getToken() {
        Account2 account = findAccount();
        // Can return null when the bind had no token.
        return account == null ? "" : account.token;
    }

    /**
     * Re-reads and parses the stored record on every call, so the getters reflect the latest
     * saveUserInfo. It returns the first bind whose platform equals getPlatformId, or null.
     */
    public Account2 findAccount() {
        AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(context);
        List<Account2> binds = userInfo.binds;
        if (binds != null) {
            for (int i = 0; i < binds.size(); i++) {
                if (binds.get(i).platform.equals(getPlatformId())) {
                    return binds.get(i);
                }
            }
        }
        return null;
    }
}
