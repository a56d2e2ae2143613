package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvevik.gou.HrefWebViewClient.JumpParams;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AuthPlatform;

import org.json.JSONObject;

/**
 * Help-buy page: the web page of the "url" extra under the "title" extra, with a progress view
 * while pages load. A page's account link (HrefWebViewClient jump types 25 and 30) is answered,
 * once the user is logged in, by calling the page's function with the account.
 */
public class HelpBuyActivity extends BaseActivity {

    WebView webView;
    View progressView;
    Handler messageHandler = new HelpBuyHandler(this);
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_help_buy_layout);
        titleView = (TextView) findViewById(R.id.taobao_title);
        webView = (WebView) findViewById(R.id.accountweb);
        progressView = findViewById(R.id.load_progress);
        webView.setWebViewClient(new HelpBuyWebClient(this));
        webView.setWebChromeClient(new HelpBuyChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(backClickListener);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            log.error("help buy url is null");
            finish();
            return;
        }
        webView.loadUrl(url.startsWith("http") ? url : "http://" + url);
    }

    final void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Calls the page's function: type 30 with the app account (id, session, the link's extparam),
     * type 25 with the account of the link's platform (platform, name, token).
     */
    static void handleJumpParams(HelpBuyActivity activity, JumpParams params) {
        AuthPlatform.Account2 account = AccountHelper.getPlatformAccount(activity, params.platform);
        if (account == null || TextUtils.isEmpty(params.func)) {
            return;
        }
        String[] args = { account.platform, account.name, account.token };
        if ("30".equals(params.type)) {
            AccountHelper.UserInfo user = AccountHelper.getUserInfo(activity);
            args = new String[] { user.userId, user.kduss, params.extParam };
        }
        StringBuilder call = new StringBuilder("javascript: ").append(params.func).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? "," : "").append(JSONObject.quote(TextUtils.isEmpty(args[i]) ? "" : args[i]));
        }
        activity.webView.loadUrl(call.append(')').toString());
    }
}
