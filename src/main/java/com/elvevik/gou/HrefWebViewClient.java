/*
 * Intercepts link loads in a WebView and routes each one to the first handler that claims it. URLs
 * that start with a configured whitelist scheme open in an external app. URLs that carry the jump
 * marker are parsed into JumpParams and either sent to account authorization or turned into a
 * share. ishopping2 links go to an installed app or to AppUtils.handleSchemeUrl. Each page start
 * is recorded through ReportManager, and authorization replies come back through replyHandler.
 * onJumpStart, onResult, onReply and onError are empty here and can be overridden.
 */
package com.elvevik.gou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AuthPlatform;
import com.elvevik.gou.bind.ShortcutHelper;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HrefWebViewClient extends WebViewClient {
    private static final Logger log = LoggerFactory.getLogger("elvevik");
    /**
     * Loaded lazily from AppUtils on the first intercepted link. If that call returns null, it is
     * requested again on each later link.
     */
    private List<String> schemeWhitelist = null;
    /**
     * Set after the first external launch. Later whitelisted links are still consumed but open
     * nothing.
     */
    private boolean launched = false;
    /**
     * Handed, wrapped in a Messenger, to the account screen or AccountHelper authorization so they
     * can send messages back.
     */
    private Handler replyHandler = new HrefCallbackAdapter(this);

    /**
     * Holds one parsed jump link. It is Serializable so it can travel as the "data" Intent extra.
     * Values are raw query strings, and sourceUrl is the full link.
     */
    public static final class JumpParams implements Serializable {
        public String id;
        public String title;
        public String action;
        public String platform;
        public String func;
        public String url;
        public String type;
        public String sourceUrl;
        public String extParam;
    }

    private static Map<String, String> parseParams(String urlParams) {
        // Every "amp;" is removed so escaped "&amp;" separators split correctly. Pairs with no
        // value are dropped, a value containing "=" keeps only its first part, and a repeated key
        // keeps its last value. For example, "a=1&amp;b=x=y" gives {a=1, b=x}.
        String[] paramArray = urlParams.replaceAll("amp;", "").split("&");
        Map<String, String> paramMap = new HashMap<String, String>();
        for (int i = 0; i < paramArray.length; i++) {
            String[] entry = paramArray[i].split("=");
            if (entry.length > 1) {
                paramMap.put(entry[0], entry[1]);
            }
        }
        return paramMap;
    }

    /**
     * Reads the message from a JSON config entry and falls back to a built-in text when "des" is
     * empty. Any failure, such as missing config or bad JSON, is swallowed and no dialog appears.
     */
    private void showInstallDialog(final Context context) {
        try {
            String installJsonContent = AppUtils.getConfigValue(context, "jumptaobao");
            JSONObject installJsonObj = new JSONObject(installJsonContent);
            String desc = installJsonObj.optString("des");
            if (TextUtils.isEmpty(desc)) {
                desc = "亲，为了你的购物安全及购物体验，你的交易需在淘宝客户端中完成，请先安装淘宝客户端";
            }
            MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(context);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setAlertImage(R.drawable.mlg_alert);
            dialogBuilder.setMessage(desc);
            dialogBuilder.setOkButton("我知道了", null);
            MessageDialog msgDialog = dialogBuilder.build();
            msgDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * With a picture URL, the decoded image is loaded asynchronously and ShareImageCallback
     * carries the share on. Without one, the share goes out at once with no image, and shareType
     * is not used on that path.
     */
    private void showPrizeSnap(final Context context, String picUrl, final String title, final String desc, final String url, final int shareType) {
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader.loadAsyncWithPlaceholder(context, "shopsnap", URLDecoder.decode(picUrl),
                    new ShareImageCallback(this, title, desc, url, shareType, context), 2);
        } else {
            AccountHelper.ShareContent shareContent = new AccountHelper.ShareContent();
            shareContent.title = title;
            shareContent.description = desc;
            shareContent.compressThumb = false;
            shareContent.url = url;
            shareContent.transactionSeed = "choujiang";
            AccountHelper.shareToWeixin(context, shareContent);
        }
    }

    // Opens a whitelisted scheme in the external app (only once); shows the install hint if no app handles it.
    private boolean tryOpenExternalApp(Context context, String url) {
        if (schemeWhitelist == null) {
            schemeWhitelist = AppUtils.getTaobaoSchemes(context);
        }
        try {
            if (null != schemeWhitelist) {
                for (int i = 0; i < schemeWhitelist.size(); i++) {
                    // Prefix match: the first entry the URL starts with decides. A match returns
                    // true whether the app opened, the install dialog showed, or the launch was
                    // skipped because launched was already set.
                    if (url.startsWith(schemeWhitelist.get(i))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (AppUtils.isIntentResolvable(context, intent)) {
                            if (!launched) {
                                context.startActivity(intent);
                                onJumpStart();
                                launched = true;
                            }
                        } else {
                            showInstallDialog(context);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when nothing matched or something threw, which lets shouldOverrideUrlLoading try
        // its next handler.
        return false;
    }

    /**
     * Splits the text after the first "?" on "&" and keeps only pairs with exactly one "=". With
     * no "?", indexOf gives -1 and the whole URL is split. Example: "...?type=25&plat=&id=7" gives
     * type "25", id "7" and platform "default", because "plat=" splits to one part and is dropped.
     */
    private boolean handleInternalLink(WebView view, String url) {
        try {
            if (!isJumpLink(url)) {
                return false;
            }
            int index = url.indexOf("?");
            Map<String, String> params = new HashMap();
            String[] pairs = url.substring(index + 1, url.length()).split("&");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] tmp = pair.split("=");
                if (tmp.length == 2) {
                    params.put(tmp[0], tmp[1]);
                }
            }
            String type = (String) params.get("type");
            String action = (String) params.get("act");
            String platform = (String) params.get("plat");
            if (TextUtils.isEmpty(platform)) {
                platform = "default";
            }
            JumpParams data = new JumpParams();
            data.action = action;
            data.platform = platform;
            data.id = ((String) params.get("id"));
            data.title = ((String) params.get("title"));
            data.func = ((String) params.get("func"));
            data.url = ((String) params.get("url"));
            data.extParam = ((String) params.get("extparam"));
            data.type = type;
            data.sourceUrl = url;
            jump(view.getContext(), data);
            return true;
        } catch (Exception e) {
        }
        // Also true when parsing or jump throws, so a link that passed isJumpLink is never loaded
        // by the WebView.
        return true;
    }

    /**
     * Runs parseParams on the whole source URL, so the first pair's key still holds the URL prefix
     * up to "?". Scene "0" maps to share type 1; any other value, or none, maps to 2.
     */
    private void handleShareLink(Context context, String url) {
        Map<String, String> params = parseParams(url);
        String title = URLDecoder.decode((String) params.get("title"));
        String desc = URLDecoder.decode((String) params.get("content"));
        String shareUrl = URLDecoder.decode((String) params.get("url"));
        String imgUrl = URLDecoder.decode((String) params.get("img"));
        String shareType = (String) params.get("scene");
        int type = "0".equals(shareType) ? 1 : 2;
        showPrizeSnap(context, imgUrl, title, desc, shareUrl, type);
    }

    /**
     * A platform with a stored user id finishes at once through onResult with code 0. Otherwise
     * "default" opens MainAccountActivity and any other platform goes through AccountHelper
     * authorization. Nothing happens when AccountHelper returns no platform.
     */
    private boolean dispatchJump(Context context, JumpParams params) {
        AuthPlatform platform = AccountHelper.getPlatform(context, params.platform);
        if (platform != null) {
            if (!TextUtils.isEmpty(platform.getUserId())) {
                onResult(0, params.platform, params);
            } else {
                Messenger sourceHandler = new Messenger(replyHandler);
                if ("default".equals(params.platform)) {
                    startMainAccount(context, params);
                } else {
                    AccountHelper.startAuthorityWithData(context, params.platform, sourceHandler, params);
                }
            }
        }
        return false;
    }

    /**
     * The activity gets the Messenger under "handler" and the JumpParams under "data".
     */
    private void startMainAccount(Context context, JumpParams params) {
        Intent intent = new Intent(context, MainAccountActivity.class);
        Messenger sourceHandler = new Messenger(replyHandler);
        intent.putExtra("handler", sourceHandler);
        intent.putExtra("data", params);
        context.startActivity(intent);
    }

    protected void onJumpStart() {
    }

    protected void onResult(int resultCode, String platformId, Object data) {
    }

    /**
     * Types "25" and "30" with a platform go to dispatchJump, and "13" becomes a share; other
     * types do nothing. handleInternalLink always fills platform, so that check matters only for
     * direct callers.
     */
    public void jump(Context context, JumpParams params) {
        if ((("25".equals(params.type)) || ("30".equals(params.type))) && (!TextUtils.isEmpty(params.platform))) {
            dispatchJump(context, params);
        } else if ("13".equals(params.type)) {
            handleShareLink(context, params.sourceUrl);
        }
    }

    public void onReply(int resultCode, String platformId, Object data) {
    }

    public void onError(int errorCode, String platformId, Object data) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Records every started page as an action log that carries the page URL.
        ReportManager.recordAction(view.getContext(), new ReportModels.ActionLog("HREF", "WAP", url, ""));
    }

    /**
     * Order matters: the blank page is swallowed first, then the whitelist, then jump links, then
     * ishopping2 links in either letter case. Returning false lets the WebView load the URL
     * itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        log.debug("start url：" + url);
        if ("about:blank".equals(url)) {
            return true;
        }
        if (tryOpenExternalApp(view.getContext(), url)) {
            return true;
        }
        if (handleInternalLink(view, url)) {
            return true;
        }
        if (url.startsWith("ishopping2://") || url.startsWith("iShopping2://")) {
            // If the package is missing, or nothing resolves the intent, the URL is handed to
            // AppUtils.handleSchemeUrl instead.
            if (ShortcutHelper.isPackageInstalled("com.elvevik.fenvolin")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (AppUtils.isIntentResolvable(view.getContext(), intent)) {
                    view.getContext().startActivity(intent);
                } else {
                    AppUtils.handleSchemeUrl(view.getContext(), url);
                }
            } else {
                AppUtils.handleSchemeUrl(view.getContext(), url);
            }
            return true;
        }
        return result;
    }

    /**
     * Plain substring checks: both the marker and the text "type" must appear anywhere in the URL,
     * not necessarily as parameters.
     */
    private boolean isJumpLink(String url) {
        if ((!url.contains("kdssgtb")) || (!url.contains("type"))) {
            return false;
        }
        return true;
    }
}
