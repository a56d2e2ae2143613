/*
 * Static helpers for the signed-in account. The current user record is kept as one JSON string in
 * PreferenceStore under "fenvolin_userinfo" and is parsed into UserInfo on every read. Platform
 * bindings are looked up inside that record through the AuthPlatform subclass that getPlatform
 * picks for a type string. When no account is stored, getCurrentUserId falls back to a guest
 * token, which generateGuestId creates and saveUserInfo discards on login. The remaining helpers
 * start the phone-login, authorization, share and main-account screens with their extras, and
 * shareToWeixin builds a WXMediaMessage with a size-limited thumbnail for the chosen scene.
 */
package com.elvevik.gou.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvevik.gou.AuthorityActivity;
import com.elvevik.gou.InputMobileNumberActivity;
import com.elvevik.gou.MainAccountActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.ShareActivity;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.helper.Md5Util;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.helper.SyncManager;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountHelper {

    private static final Logger logger = LoggerFactory.getLogger("share");

    /**
     * Input to shareToWeixin. A scene of 2 takes the timeline branch and any other value the other
     * branch; with compressThumb false the thumbnail is converted without scaling.
     */
    public static class ShareContent {
        public int scene;
        public String transactionSeed;
        public String title;
        public String description;
        public Bitmap thumbnail;
        public boolean compressThumb = true;
        public String url;
    }

    /**
     * The defaults mean no signed-in account: an empty userId, gender 2 and null binds.
     * getUserInfo returns such an object when nothing is stored.
     */
    public static class UserInfo {
        public String userId = "";
        public String name = "";
        public String kduss = "";
        public String headUrl;
        public String phone = "";
        public boolean passUpdated = false;
        public int gender = 2;
        public List<AuthPlatform.Account2> binds;

        /**
         * Returns a default UserInfo for empty or unparseable text, or for JSON without "userID".
         * Keys are read in order with throwing getters, so a missing key is logged; fields read
         * before it keep their values and later ones, binds included, stay at their defaults.
         */
        public static UserInfo parse(String content) {
            UserInfo userInfo = new UserInfo();
            try {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = new JSONObject(content);
                    if (json.has("userID")) {
                        userInfo.userId = json.getString("userID");
                        userInfo.name = json.getString("name");
                        // "headurl" is optional; when it is absent, headUrl stays null.
                        userInfo.headUrl = json.optString("headurl", null);
                        userInfo.kduss = json.getString("kduss");
                        userInfo.phone = json.getString("phone");
                        userInfo.gender = json.getInt("gender");
                        userInfo.passUpdated = json.getInt("passUpdated") != 0;
                        JSONArray binds = json.getJSONArray("binds");
                        if (binds != null && binds.length() > 0) {
                            List<AuthPlatform.Account2> list = new ArrayList<AuthPlatform.Account2>();
                            for (int i = 0; i < binds.length(); i++) {
                                JSONObject jbind = binds.getJSONObject(i);
                                AuthPlatform.Account2 bind = new AuthPlatform.Account2();
                                bind.platform = jbind.getString("platform");
                                bind.userId = jbind.getString("userID");
                                bind.name = jbind.getString("name");
                                // A bind's token is optional and stays null when it is absent.
                                if (jbind.has("token")) {
                                    bind.token = jbind.getString("token");
                                }
                                list.add(bind);
                            }
                            userInfo.binds = list;
                        }
                    }
                }
            } catch (Exception e) {
                logger.exception("parse fenvolin userinfo error", e);
            }
            return userInfo;
        }

        /**
         * Writes the keys that parse reads. A null headUrl leaves "headurl" out, because
         * JSONObject.put removes a key given null, and "binds" is written only for a non-empty
         * list. Each bind's toJson string is parsed back into a JSONObject so it nests as an
         * object rather than as a string.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("userID", userId);
                json.put("name", name);
                json.put("headurl", headUrl);
                json.put("passUpdated", passUpdated ? 1 : 0);
                json.put("kduss", kduss);
                json.put("gender", gender);
                json.put("phone", phone);
                if (binds != null && binds.size() > 0) {
                    JSONArray jbinds = new JSONArray();
                    for (int i = 0; i < binds.size(); i++) {
                        JSONObject jbind = new JSONObject(binds.get(i).toJson());
                        jbinds.put(jbind);
                    }
                    json.put("binds", jbinds);
                }
            } catch (Exception e) {
                logger.exception("parse fenvolin userinfo to json error", e);
            }
            return json.toString();
        }
    }

    /**
     * A nick stored by saveTaobaoNick wins. Otherwise it returns the user id of the bound taobao
     * account, and "" when neither exists.
     */
    public static String getTaobaoNick() {
        String nick = PreferenceStore.getString("taobao_nick", "");
        if (TextUtils.isEmpty(nick)) {
            AuthPlatform platform = AccountHelper.getPlatform(AppUtils.getAppContext(), "taobao");
            if (platform != null) {
                nick = platform.getUserId();
            }
        }
        return nick;
    }

    /**
     * Returns "" rather than null when the type is unknown to getPlatform or has no bind, so
     * isPlatformBound can test the result with TextUtils.isEmpty.
     */
    public static String getPlatformUserId(Context context, String platform) {
        AuthPlatform.Account2 account = getPlatformAccount(context, platform);
        return account == null ? "" : account.userId;
    }

    /**
     * Uses startActivityForResult with request code 0 and a type extra of 1, so the outcome comes
     * back to the caller's onActivityResult.
     */
    public static void startPhoneLogin(Activity activity) {
        Intent intent = new Intent(activity, InputMobileNumberActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 0);
    }

    public static void startShare(Activity activity, ShareActivity.ShareInfo shareInfo) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("shareInfo", shareInfo);
        activity.startActivity(intent);
    }

    /**
     * Shares straight away when shareInfo.loginType already has a bound account. Otherwise it
     * starts authorization for that platform and puts messenger and messageType into the intent.
     */
    public static void shareOrAuthorize(Activity activity, ShareActivity.ShareInfo shareInfo, Messenger messenger, int messageType) {
        if (isPlatformBound(activity, shareInfo.loginType)) {
            startShare(activity, shareInfo);
        } else {
            startAuthority(activity, shareInfo.loginType, messenger, messageType);
        }
    }

    /**
     * Clears local favorites and removes the stored user record; saveUserInfo with null logs no
     * login event. It resets "conver_data_md5" to empty before posting a conver request, then
     * deletes every row under the favorite-message URI. The guest token is kept, so
     * getCurrentUserId returns it afterwards if one was saved.
     */
    public static void logout(Context context) {
        FavoriteStore.clearFavorites();
        saveUserInfo(context, null);
        PreferenceStore.putString("conver_data_md5", "");
        PushScheduler.postConverRequest();
        context.getContentResolver().delete(FenvolinContract.FavMsgColumns.CONTENT_URI, null, null);
        LoggerFactory.initialize(context, R.string.umeng_event_account_logout);
    }

    /**
     * The extras match startAuthorityWithTypeAndData except that loginType is absent. The
     * messenger is added only when it is non-null, and data may be null.
     */
    public static void startMainAccount(Context context, Messenger messenger, int messageType, Serializable data) {
        Intent intent = new Intent(context, MainAccountActivity.class);
        if (messenger != null) {
            intent.putExtra("handler", messenger);
        }
        intent.putExtra("messageType", messageType);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * A null argument removes the stored record. A record is stored only when its userId is
     * non-empty, and storing it deletes the guest token, so getCurrentUserId switches from the
     * guest id to the account id. A non-null record with an empty userId changes nothing.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        if (userInfo == null) {
            PreferenceStore.remove("fenvolin_userinfo");
        } else if (!TextUtils.isEmpty(userInfo.userId)) {
            PreferenceStore.putString("fenvolin_userinfo", userInfo.toJson());
            PreferenceStore.remove("guest_token");
            LoggerFactory.initialize(context, R.string.umeng_event_account_login);
        }
    }

    /**
     * When api.a() returns false, a dialog with mlg_weixin_remind_message is shown and nothing is
     * built. Otherwise msg carries the title, description, thumbnail bytes and the url wrapped in
     * a WXWebpageObject.
     */
    public static void shareToWeixin(Context context, ShareContent shareContent) {
        com.tencent.mm.sdk.openapi.b api = com.tencent.mm.sdk.openapi.d.a(context, "YOUR_WECHAT_APP_ID", false);
        api.a("YOUR_WECHAT_APP_ID");
        if (!api.a()) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
            String message = context.getResources().getString(R.string.mlg_weixin_remind_message);
            builder.setMessage(message);
            builder.setOkButton("好滴", null);
            builder.build().show();
        } else {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = shareContent.title;
            msg.description = shareContent.description;
            // Without a thumbnail a one-byte array is sent; with compressThumb false the full
            // bitmap is converted unscaled.
            if (shareContent.thumbnail == null || !shareContent.compressThumb) {
                Bitmap thumb = shareContent.thumbnail == null ? null : shareContent.thumbnail;
                msg.thumbData = thumb == null ? new byte[1] : CacheUtil.bitmapToBytes(thumb);
            } else {
                // The first pass forces 150x150 whatever the source size or aspect ratio.
                Bitmap thumb = Bitmap.createScaledBitmap(shareContent.thumbnail, 150, 150, true);
                msg.thumbData = CacheUtil.bitmapToBytes(thumb);
                // Scale down again when the thumbnail is 32 KB or larger
                double size = msg.thumbData.length * 1.0 / 1024;
                if (size >= 32) {
                    // The side is divided by the square root of the size ratio, 10 px more is
                    // taken off, and the original thumbnail is rescaled. For example, 64 KB gives
                    // sqrt(2) ≈ 1.414 and 150 / 1.414 ≈ 106, so the result is 96x96; exactly 32 KB
                    // gives 140x140. The new byte count is not checked again.
                    int newSize = (int) (150 / Math.sqrt(size / 32));
                    thumb = Bitmap.createScaledBitmap(shareContent.thumbnail, newSize - 10, newSize - 10, true);
                    msg.thumbData = CacheUtil.bitmapToBytes(thumb);
                }
            }
            WXWebpageObject mediaObject = new WXWebpageObject();
            mediaObject.webpageUrl = shareContent.url;
            msg.mediaObject = mediaObject;
            com.tencent.mm.sdk.openapi.c.a_2 req = new com.tencent.mm.sdk.openapi.c.a_2();
            req.a = Md5Util.withTimestamp(shareContent.transactionSeed);
            req.b = msg;
            // Scene 2 sets req.c to 1 once the check below passes, and every other scene sets 0.
            // If the check fails, a toast is shown and the method returns before api.a(req).
            if (shareContent.scene == 2) {
                // Sharing to the timeline needs a newer WeChat version
                if (api.b() < 553779201) {
                    Toast.makeText(context.getApplicationContext(), "微信版本过低，分享不到朋友圈", Toast.LENGTH_SHORT).show();
                    return;
                }
                req.c = 1;
            } else {
                req.c = 0;
            }
            api.a(req);
        }
    }

    /**
     * Same as startAuthorityWithTypeAndData with null data.
     */
    public static void startAuthority(Context context, String platform, Messenger messenger,
                                      int messageType) {
        startAuthorityWithTypeAndData(context, platform, messenger, messageType, null);
    }

    /**
     * Starts AuthorityActivity without waiting for a result. The platform string goes in as
     * loginType, and the messenger is added only when it is non-null.
     */
    public static void startAuthorityWithTypeAndData(Context context, String platform, Messenger messenger, int messageType,
                                                Serializable data) {
        Intent intent = new Intent(context, AuthorityActivity.class);
        if (messenger != null) {
            intent.putExtra("handler", messenger);
        }
        intent.putExtra("messageType", messageType);
        intent.putExtra("loginType", platform);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * messageType is fixed at 0.
     */
    public static void startAuthorityWithData(Context context, String platform, Messenger messenger,
                                              Serializable data) {
        startAuthorityWithTypeAndData(context, platform, messenger, 0, data);
    }

    /**
     * A null or empty nick is ignored, so this method never clears an earlier stored nick.
     */
    public static void saveTaobaoNick(String nick) {
        if (!TextUtils.isEmpty(nick)) {
            PreferenceStore.putString("taobao_nick", nick);
        }
    }

    /**
     * Returns null when getPlatform does not know the type or the stored record has no bind for
     * it.
     */
    public static AuthPlatform.Account2 getPlatformAccount(Context context, String platform) {
        AuthPlatform platform1 = getPlatform(context, platform);
        return platform1 == null ? null : platform1.findAccount();
    }

    public static void syncAfterLogin(Context context) {
        PushScheduler.postConverRequest();
        SyncManager.syncAll();
    }

    /**
     * Tries the account id first, then the guest token, and returns "" when neither is stored.
     * Each call re-reads and parses the stored record.
     */
    public static String getCurrentUserId(Context context) {
        String userId = getFenvolinUserId(context);
        if (TextUtils.isEmpty(userId)) {
            userId = getGuestToken(context);
        }
        return userId;
    }

    public static boolean isPlatformBound(Context context, String platform) {
        return !TextUtils.isEmpty(getPlatformUserId(context, platform));
    }

    public static String getFenvolinUserId(Context context) {
        UserInfo info = getUserInfo(context);
        return info.userId;
    }

    /**
     * Overwrites any earlier guest token; saveUserInfo removes it once an account record is
     * stored.
     */
    public static void saveGuestToken(Context context, String token) {
        PreferenceStore.putString("guest_token", token);
        logger.debug("has saved the guest ID："+token);
    }

    /**
     * Maps "default", "taobao", "sina" and "qq" to a new instance tied to context on each call;
     * any other type, null included, gives null. These strings are the values each subclass
     * returns from getPlatformId, which findAccount compares with the platform of each bind.
     */
    public static AuthPlatform getPlatform(Context context, String type) {
        AuthPlatform platform = null;
        if("default".equals(type)) {
            platform = new PhoneAuth(context);
        }else if("taobao".equals(type)) {
            platform = new TaobaoAuth(context);
        }else if("sina".equals(type)) {
            platform = new WeiboAuth(context);
        }else if("qq".equals(type)) {
            platform = new QqAuth(context);
        }
        return platform;
    }

    /**
     * Never returns null: a missing record parses to the default UserInfo.
     */
    public static UserInfo getUserInfo(Context context) {
        String userStr = PreferenceStore.getString("fenvolin_userinfo", "");
        return UserInfo.parse(userStr);
    }

    public static String getGuestToken(Context context) {
        return PreferenceStore.getString("guest_token", "");
    }

    /**
     * Each call makes a new id of the form "kc3-" plus a random UUID and replaces the stored guest
     * token with it.
     */
    public static String generateGuestId(Context context) {
        String userId = "kc3-" + UUID.randomUUID();
        saveGuestToken(context, userId);
        logger.debug("has created the userID："+userId);
        return userId;
    }

}
