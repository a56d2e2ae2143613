/*
 * Hosts a web login page in a WebView, loaded from the intent's url extra either with GET or by
 * POSTing an AES-encrypted body built from common parameters and the user's bound accounts. Page
 * script reaches the Java object registered as "handler" to pass login data, from which a nickname
 * is extracted and saved through AccountHelper. handleCallback turns a JumpParams action into a
 * share screen, a POST to a callback URL carrying platform, name and token, or a call to a named
 * page function with those values. Back navigation walks WebView history before finishing, and the
 * gesture callbacks reuse the same back and forward helpers.
 */
package com.elvevik.gou;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.HrefWebViewClient.JumpParams;
import com.elvevik.gou.ShareActivity.ShareInfo;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AccountHelper.UserInfo;
import com.elvevik.gou.auth.AuthPlatform;
import com.elvevik.gou.auth.AuthPlatform.Account2;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.taobao.TaobaoUtil;
import com.elvevik.gou.http.HttpUtils2;
import com.fenvolin.lib.log.AppLog;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaobaoLoginActivity extends BaseActivity {

    private WebView webView = null;
    private String url = null;
    Handler handler13 = new LoginHandler(this);
    private WebViewClient webViewClient = new TaobaoLoginWebClient(this);
    private WebChromeClient webChromeClient = new TaobaoLoginChromeClient(this);
    View loadProgress;
    private TextView titleView;
    /**
     * Keeps the activity only through a WeakReference, so a queued message does not hold a
     * destroyed activity; messages arriving after it is collected are dropped, and what 0 hides
     * the progress view.
     */
    private static class LoginHandler extends Handler {

        private WeakReference<TaobaoLoginActivity> activityRef;

        public LoginHandler(TaobaoLoginActivity activity) {
            activityRef = new WeakReference<TaobaoLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                if (msg.what == 0) {
                    activityRef.get().loadProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    private String buildCallbackUrl(Context context, String callback,
            Account2 account) {
        if (callback.indexOf("?") < 0) {
            callback += "?";
        }
        if (!callback.endsWith("?")) {
            callback += "&";
        }
        String name = TextUtils.isEmpty(account.name) ? "" : account.name;
        String token = TextUtils.isEmpty(account.token) ? "" : account.token;
        callback += "platform=" + account.platform + "&name="
                + URLEncoder.encode(name) + "&token="
                + URLEncoder.encode(token);
        return callback;
    }

    /**
     * Produces the form body "edata=<URL-encoded AES ciphertext>&encryType=1", whose plaintext is
     * {"header": <params as JSON>, "body": {}}. A null map is replaced by a new one; a non-null
     * map is modified in place. Any exception is printed and null is returned.
     */
    private String buildRequestBody(Map<String, String> param) {
        try {
            // 0 - 通用参数
            if (param == null) {
                param = new HashMap<String, String>();
            }
            UserInfo userInfo = AccountHelper.getUserInfo(this);
            // Each bound account becomes a {platform, name, token} object in one JSON array
            // string; with no bindings the accountBindList key is not added at all.
            if (userInfo.binds != null && userInfo.binds.size() > 0) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < userInfo.binds.size(); i++) {
                    JSONObject o = new JSONObject();
                    o.put("platform", userInfo.binds.get(i).platform);
                    o.put("name", userInfo.binds.get(i).name);
                    o.put("token", userInfo.binds.get(i).token);
                    ja.put(o);
                }
                param.put("accountBindList", ja.toString());
            }
            String header = "\"header\":" + HttpUtils2.toJsonString(param);
            // 1 - body 数据
            String body = "\"body\":" + "{}";
            // 2 - data
            String edata = "{" + header + "," + body + "}";
            // 3 - 加密
            String edataAES = HttpUtils2.aesEncrypt(edata.getBytes(),
                    ServerUrls.aesKey);
            // 4 - edata赋值
            String data = URLEncoder.encode(edataAES, "utf-8");
            String result = "edata=" + data + "&encryType=" + 1;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A share action opens the share screen and then still continues to the callback handling
     * below. Nothing more happens when no AuthPlatform matches param.platform. A non-empty url
     * wins over func: the url is POSTed with the encrypted common-parameter body, otherwise func
     * is invoked as func('platform','name','token').
     */
    void handleCallback(JumpParams param) {
        if (param != null) {
            if ("share".equals(param.action)) {
                ShareInfo share = new ShareInfo();
                share.title = param.title;
                share.type = "action";
                share.loginType = param.platform;
                share.id = param.id;
                AccountHelper.startShare(TaobaoLoginActivity.this, share);
            }
            // 获取账户信息，如未登录，账户信息就为空
            AuthPlatform platform = AccountHelper.getPlatform(
                    TaobaoLoginActivity.this, param.platform);
            if (platform != null) {
                Account2 account = platform.findAccount();
                if (!TextUtils.isEmpty(param.url)) {
                    String url = buildCallbackUrl(TaobaoLoginActivity.this,
                            param.url, account);
                    webView.postUrl(url, buildRequestBody(HttpUtils2.getCommonParams(TaobaoLoginActivity.this))
                            .getBytes());
                    AppLog.debug("callback url：" + param.url);
                } else if (!TextUtils.isEmpty(param.func)) {
                    String name = TextUtils.isEmpty(account.name) ? "" : account.name;
                    String token = TextUtils.isEmpty(account.token) ? "" : account.token;
                    // Name and token are escaped for single-quoted strings; for func "f" and name
                    // O'Neil with no token this loads javascript: f('p','O\'Neil','') when the
                    // platform is p.
                    String url = "javascript: " + param.func + "('" + account.platform + "','"
                            + escapeJs(name) + "','" + escapeJs(token) + "')";
                    webView.loadUrl(url);
                    AppLog.debug("callback js：" + param.func);
                }
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, since the reverse order would double
        // the backslash just added for each quote. Example: a\'b becomes a\\\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Sets the title width to 70% of the screen and centres it before setting the text; an empty
     * title leaves text and layout unchanged. On a 1080-pixel-wide screen the width becomes 756.
     */
    final void showTitle(String pageTitle) {

        if (!TextUtils.isEmpty(pageTitle)) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleView
                    .getLayoutParams();
            param.width = (int) (AppUtils.getScreenWidth(this) * 0.7);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(param);
            this.titleView.setText(pageTitle);
        }
    }

    private void loadUrlFromIntent() {
        this.url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            AppLog.error("taobao url is null");
            finish();
            // finish() does not end this method, so the return keeps the empty URL away from the
            // WebView.
            return;
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (getIntent().getBooleanExtra("isGetRequesst", true)) {
            webView.loadUrl(url);
        } else {

            webView.postUrl(url, buildRequestBody(HttpUtils2.getCommonParams(this)).getBytes());
        }
    }

    /**
     * Steps back in page history, or closes the activity when there is nothing to go back to.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * The WebView must be found and configured before loadUrlFromIntent loads into it, and the
     * "handler" bridge is added before that first load. JavaScript has to be enabled for both the
     * bridge and the func callbacks in handleCallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_webview_activity);

       this.titleView = (TextView) findViewById(R.id.taobao_title);

        this.webView = (WebView) this.findViewById(R.id.accountweb);
        this.loadProgress = this.findViewById(R.id.load_progress);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(webChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);// 设置可以使用localStorage
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cache limit.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String title = this.getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
        {
            this.titleView.setText(title);
        }
        this.webView.addJavascriptInterface(new TransferData(), "handler");
        this.webView.requestFocusFromTouch();
        this.loadUrlFromIntent();
        findViewById(R.id.back).setOnClickListener(backClickListener);

    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            ((ViewGroup) this.webView.getParent()).removeAllViews();
            this.webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called from page script through TransferData, so it runs on the WebView's JavaScript bridge
     * thread rather than the main thread. Saving is skipped when TaobaoUtil finds no nickname in
     * data.
     */
    public void saveNickname(String callback, String data) {
        String name = TaobaoUtil.getTaobaoNicknameWhenLogin(data);
        if (!TextUtils.isEmpty(name)) {
            AccountHelper.saveTaobaoNick(name);
            AppLog.debug("obtain taobao nickname：[" + name + "]");
        }
    }

    /**
     * Always allows the forward gesture; goForward ignores it when there is no forward history.
     */
    @Override
    public boolean canForward(MotionEvent e) {
        return true;
    }

    @Override
    public void onGestureForward() {
        this.goForward();
    }

    @Override
    public void onGestureBack() {
        this.goBack();
    }

    public class TransferData {

        @JavascriptInterface
        public void transferData(String callback, String data) {
            saveNickname(callback, data);
        }
    }

    /**
     * Back moves to the previous page only when a previous entry exists and its URL does not
     * contain the click host string checked below. Otherwise, and for every other key, the event
     * falls to the superclass handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.webView.canGoBack()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            WebBackForwardList wbl = this.webView.copyBackForwardList();
            if (wbl.getCurrentIndex() > 0
                    && !wbl.getItemAtIndex(wbl.getCurrentIndex() - 1).getUrl().contains("s.click.taobao.com")) {
                this.webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
