/*
 * Hosts a WebView that loads a URL from the intent, either by GET or by POST. A POST carries an
 * AES-encrypted edata body built from the common request parameters and the user's bound accounts.
 * The page can report a Taobao nickname through the JavaScript interface named handler.
 * startRequest returns account details to the page, either by posting to a callback URL or by
 * calling a named JavaScript function. A weak-reference handler hides the progress view and
 * updates the register button on message 0; back keys, gestures and onDestroy manage the web
 * history and the WebView's teardown.
 */
package com.elvevik.gou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AuthPlatform;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.taobao.TaobaoUtil;
import com.elvevik.gou.http.HttpUtils2;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页Activity
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    WebView webView = null;

    View loadProgressView;

    private String currentUrl = null;

    /**
     * Handles message 0, whose obj must be the page URL; onDestroy clears all of its pending
     * messages.
     */
    Handler messageHandler = new ActivityHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<WebViewActivity> activityRef;

        public ActivityHandler(WebViewActivity activity) {
            this.activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                if (msg.what == 0) {
                    activityRef.get().loadProgressView.setVisibility(View.INVISIBLE);
                    activityRef.get().updateRegisterButton((String) msg.obj);
                }
            }
        }
    }

    private WebViewClient pageClient = new WebViewActivityClient(this);

    private WebChromeClient chromeClient = new HelpChromeClient(this);

    private TextView titleView;

    /**
     * Appends platform, name and token query parameters, adding ? when the URL has none and & when
     * it already has a query. For example, a.com/cb?x=1 with platform p, name Bo and an empty
     * token gives a.com/cb?x=1&platform=p&name=Bo&token=. A URL already ending in ? gets the
     * parameters directly.
     */
    private String buildCallbackUrl(Context context, String orignUrl, AuthPlatform.Account2 account) {
        if (orignUrl.indexOf("?") < 0) {
            orignUrl = orignUrl + "?";
        }
        if (orignUrl.endsWith("?") == false) {
            orignUrl = orignUrl + "&";
        }
        String name = TextUtils.isEmpty(account.name) ? "" : account.name;
        String token = TextUtils.isEmpty(account.token) ? "" : account.token;
        orignUrl = orignUrl + "platform=" + account.platform + "&name=" + URLEncoder.encode(name) + "&token=" + URLEncoder.encode(token);
        return orignUrl;
    }

    /**
     * Builds the POST body from the common params. When the user has bound accounts, an
     * accountBindList JSON array of platform, name and token is added to the passed map itself.
     * The params become the header of {"header":...,"body":{}}, which is AES-encrypted with
     * ServerUrls.aesKey and URL-encoded as edata with encryType=1. A null map is replaced by an
     * empty one, and any exception returns null.
     */
    private String buildEdataParams(Map<String, String> commonParams) {
        try {
            if (commonParams == null) {
                commonParams = new HashMap<String, String>();
            }
            AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(this);
            if (userInfo.binds != null && userInfo.binds.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < userInfo.binds.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put("platform", userInfo.binds.get(i).platform);
                    json.put("name", userInfo.binds.get(i).name);
                    json.put("token", userInfo.binds.get(i).token);
                    array.put(json);
                }
                commonParams.put("accountBindList", array.toString());
            }
            String headerJson = HttpUtils2.toJsonString(commonParams);
            StringBuilder builder = new StringBuilder("{");
            builder.append("\"header\":"+headerJson+",");
            builder.append("\"body\":"+"{}");
            builder.append("}");
            String edata = HttpUtils2.aesEncrypt(builder.toString().getBytes(), ServerUrls.aesKey);
            edata = "edata=" + URLEncoder.encode(edata, "utf-8") + "&encryType=1";
            return edata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A share action first opens sharing and then still goes on with the platform's account;
     * nothing more happens if the platform is not found. A non-empty url is posted again with the
     * account appended and a fresh edata body. Otherwise a non-empty func is called as JavaScript:
     * type 25 passes platform, nickname and token, and type 30 passes user id, kduss and extParam.
     * Because type is compared with equals, it must be set whenever func is; other types make no
     * call but are still logged.
     */
    void startRequest(HrefWebViewClient.JumpParams jumpParams) {
        if (jumpParams != null) {
            if ("share".equals(jumpParams.action)) {
                ShareActivity.ShareInfo shareInfo = new ShareActivity.ShareInfo();
                shareInfo.title = jumpParams.title;
                shareInfo.type = "action";
                shareInfo.loginType = jumpParams.platform;
                shareInfo.id = jumpParams.id;
                AccountHelper.startShare(this, shareInfo);
            }
            AuthPlatform platform = AccountHelper.getPlatform(this, jumpParams.platform);
            if (platform != null) {
                AuthPlatform.Account2 account = platform.findAccount();
                if (!TextUtils.isEmpty(jumpParams.url)) {
                    String url = buildCallbackUrl(this, jumpParams.url, account);
                    String body = buildEdataParams(HttpUtils2.getCommonParams(this));
                    webView.postUrl(url, body.getBytes());
                    log.debug("callback url：" + url);
                } else if (!TextUtils.isEmpty(jumpParams.func)) {
                    String nickName = TextUtils.isEmpty(account.name) ? "" : account.name;
                    String token = TextUtils.isEmpty(account.token) ? "" : account.token;
                    String functionCall = "";
                    if(jumpParams.type.equals("25")){
                        functionCall = "javascript: " + jumpParams.func + "('" + account.platform + "','" + nickName + "','" + token + "')";
                        webView.loadUrl(functionCall);
                    }else if(jumpParams.type.equals("30")){
                        AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(this);
                        String id = TextUtils.isEmpty(userInfo.userId) ? "" : userInfo.userId;
                        token = TextUtils.isEmpty(userInfo.kduss) ? "" : userInfo.kduss;
                        functionCall = "javascript: " + jumpParams.func + "('" + id + "','" + token + "','" + jumpParams.extParam + "')";
                        webView.loadUrl(functionCall);
                    }
                    log.debug("callback js：" + functionCall);
                }
            }
        }
    }

    // 页面通过handler调用的JS接口
    public class TransferData {
        @JavascriptInterface
        public void transferData(String source, String data) {
            onTaobaoNickname(source, data);
        }
    }

    @Override
    public boolean canForward(MotionEvent event) {
        return false;
    }

    /**
     * Only a non-empty title replaces the text. The title view is widened to 70% of the screen
     * width and centred, for example 504 px on a 720 px screen.
     */
    final void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.width = (int) (AppUtils.getScreenWidth(this) * 0.7);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(params);
            titleView.setText(title);
        }
    }

    /**
     * Shows the register button with a fade-in when the page URL starts with the url in the
     * taobao_reg config and the button is not already shown; otherwise it is hidden. Errors from
     * the config lookup or JSON parsing are swallowed.
     */
    private void updateRegisterButton(String url) {
        try {
            String configValue = AppUtils.getConfigValue(this, "taobao_reg");
            JSONObject object = new JSONObject(configValue);
            String registerUrl = object.optString("url");
            View registerBtn = findViewById(R.id.registerbut);
            boolean shouldShowRegBtn = false;
            if (registerBtn != null && !TextUtils.isEmpty(registerUrl)) {
                if (url.startsWith(registerUrl)) {
                    shouldShowRegBtn = true;
                }
            }
            if (shouldShowRegBtn && registerBtn.isShown() == false) {
                registerBtn.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.mlg_fade_in);
                registerBtn.startAnimation(anim);
            } else {
                registerBtn.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    private void loadInitialUrl() {
        currentUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(currentUrl)) {
            log.error("taobao url is null");
            finish();
        } else {
            if (currentUrl.startsWith("http") == false) {
                currentUrl = "http://" + currentUrl;
            }
            boolean isGet = getIntent().getBooleanExtra("isGetRequesst", false);
            if (isGet) {
                webView.loadUrl(currentUrl);
            } else {
                String body = buildEdataParams(HttpUtils2.getCommonParams(this));
                webView.postUrl(currentUrl, body.getBytes());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the register button uses this listener.
        Intent intent = new Intent(this, RegTaobaoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_webview_activity);
        titleView = (TextView) findViewById(R.id.taobao_title);
        webView = (WebView) findViewById(R.id.accountweb);
        loadProgressView = findViewById(R.id.load_progress);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // JavaScript must be on for the handler interface and for the javascript: calls in
        // startRequest. The app cache limit is 8192 × 1024 bytes, that is 8 MiB.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8192 * 1024);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The interface applies to pages loaded after it is added, so it must be registered before
        // loadInitialUrl.
        webView.addJavascriptInterface(new TransferData(), "handler");
        webView.setOnTouchListener(new WebViewTouchListener(this));
        // Runs after the clients and the interface are set, so the first load uses them. If it
        // finishes the activity, the remaining setup still runs.
        loadInitialUrl();
        webView.setDownloadListener(new WebViewDownloadListener(this));
        findViewById(R.id.back).setOnClickListener(backClickListener);
        findViewById(R.id.registerbut).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pending handler work is cleared first, so no message touches the destroyed WebView. All
        // children of the WebView's parent are then removed, which detaches it, before it is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A back gesture closes the activity instead of going back in web history, while a forward
     * gesture moves forward in history when possible.
     */
    @Override
    public void onGestureBack() {
        closePage();
    }

    @Override
    public void onGestureForward() {
        goBackOrForward();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back in web history. If the previous entry is an s.click.taobao.com
        // page, the key falls through to the default handling instead.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            WebBackForwardList bList = webView.copyBackForwardList();
            if (bList.getCurrentIndex() > 0) {
                if (bList.getItemAtIndex(bList.getCurrentIndex() - 1).getUrl().contains("s.click.taobao.com")) {
                    return super.onKeyDown(keyCode, event);
                }
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        finish();
    }

    private void goBackOrForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void onTaobaoNickname(String source, String html) {
        // The nickname is extracted from the page HTML. Only a non-empty result is saved, but the
        // result is always logged.
        String nick = TaobaoUtil.getTaobaoNicknameWhenLogin(html);
        if (!TextUtils.isEmpty(nick)) {
            AccountHelper.saveTaobaoNick(nick);
        }
        log.debug("obtain taobao nickname：[" + nick + "]");
    }
}
