/*
 * Runs a web login for the platform named by the "loginType" extra and reports the outcome through
 * a Messenger passed as the "handler" extra. The web client, chrome client and touch listener get
 * this activity and call handleCallback, cancelLogin and the loading/web view switches.
 * handleCallback parses the query of a success.html callback URL, saves account info or keeps a
 * token, then finishes. finish() packs the result code, platform id, the "data" extra and the
 * token into an AuthResult and sends it when a Messenger was given.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AccountHelper.UserInfo;
import com.elvevik.gou.auth.AuthPlatform;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.view.LoadingInfoView;

import java.util.HashMap;
import java.util.Map;

public class AuthorityActivity extends BaseActivity {
	static final Logger logger = LoggerFactory.getLogger("share");
	WebView webView = null;
	// 0: success, 1: failed, 2: cancelled, 3: token only
	private int resultCode = 1;
	/**
	 * Set only from the "koudaitoken" parameter when the callback is not bound.
	 */
	private String token = null;
	private TextView titleView;
	private LoadingInfoView loadingView;
	private WebViewClient webViewClient = new AuthorityWebClient(this);
	private WebChromeClient webChromeClient = new AuthorityChromeClient(this);
	AuthPlatform loginInfo;
	

	private void finishWithResult(int resultCode) {
		this.resultCode = resultCode;
		finish();
	}



	final void handleCallback(final String url) {
		int callbackUrlIndex = url.indexOf("success.html");
		if (callbackUrlIndex > -1) {
			callbackUrlIndex = Math.min(callbackUrlIndex + 13, url.length());
			// "&amp;" becomes a backtick so splitting on '&' keeps it; the backtick is turned back
			// into '&' in values. Pairs with no value are dropped, and a value is cut at a second
			// '='.
			String response = url.substring(callbackUrlIndex, url.length()).replaceAll("&amp;", "`");
			String[] resps = response.split("\\&");
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < resps.length; i++) {
				String[] p = resps[i].split("\\=");
				if (p.length > 1) {
					params.put(p[0], p[1].replaceAll("`", "&"));
				}
			}
			// A missing or non-numeric isBind throws inside parseInt and leaves 0.
			int isBind = 0;
			try {
				isBind = Integer.parseInt(params.get("isBind"));
			}
			catch (Exception e) {
			}
			if (isBind == 1) {
				// save UserInfo
				String account = params.get("account");
				if (!TextUtils.isEmpty(account)) {
					UserInfo userInfo = UserInfo.parse(account);
					AccountHelper.saveUserInfo(this, userInfo);
				}
				logger.debug("save token and nick");
			}
			else {
				token = params.get("koudaitoken");
			}
			// isBind 0 finishes with 3 (token only), otherwise with 0; finish() sends the result,
			// and the log line below still runs afterwards.
			finishWithResult(isBind == 0 ? 3 : 0);
			logger.verbose("save token and nick, isBinder[" + isBind + "]");
		}
	}

	/**
	 * Reports cancelled (2) through finish().
	 */
	final void cancelLogin() {
		resultCode = 2;
		finish();
	}

	/** 处于读取页面的状态 **/
	private void showLoadingState() {
		loadingView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	/** 处于正在登录的状态 **/
	final void showLoadingForLogin() {
		if (webView.isShown()) {
			loadingView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.mlg_fade_out);

			webView.startAnimation(animation);
			loadingView.showLoading("正在登录，请稍候");
		}
	}

	final void showWebView() {
		webView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Payload sent as msg.obj; data echoes the intent's "data" extra unchanged.
	 */
	public static class AuthResult {
		public String loginType;
		public int resultCode;
		public Object data;
		public String token;
	}

	/**
	 * Without a "handler" Messenger the activity just closes. msg.what comes from the
	 * "messageType" extra, default 0, and send failures are swallowed so the activity still
	 * closes. loginInfo is dereferenced here, so a platform must have been resolved in onCreate.
	 */
	@Override
	public void finish() {
		Messenger messenger = getIntent().getParcelableExtra("handler");
		if (messenger != null) {
			AuthResult result = new AuthResult();
			result.resultCode = resultCode;
			result.loginType = loginInfo.getPlatformId();
			result.data = getIntent().getSerializableExtra("data");
			result.token = token;
			int msgCode = getIntent().getIntExtra("messageType", 0);
			Message msg = new Message();
			msg.what = msgCode;
			msg.obj = result;
			try {
				messenger.send(msg);
			} catch (Exception e) {
			}

			// A successful Taobao login also starts ReportTaobaoDataService.
			if (resultCode == 0 && loginInfo.getPlatformId().equals("taobao")) {
				Intent intent = new Intent(AppUtils.getAppContext(), ReportTaobaoDataService.class);
				AppUtils.getAppContext().startService(intent);
			}
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_authorize_layout);
		loginInfo = AccountHelper.getPlatform(this, getIntent().getStringExtra("loginType"));
		titleView = (TextView) findViewById(R.id.authorizeTitle);
		loadingView = (LoadingInfoView) findViewById(R.id.errorview);

		webView = (WebView) this.findViewById(R.id.accountweb);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOnTouchListener(new AuthorityTouchListener(this));
		WebSettings webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setJavaScriptEnabled(true);
		// Login pages are always fetched fresh, never from cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT < 18) {
			webSetting.setSavePassword(false);
		}
		this.findViewById(R.id.detailback).setOnClickListener(backClickListener);
		titleView.setText(loginInfo.getAuthorizeTitle());
		webView.loadUrl(loginInfo.getLoginUrl());
		// The web view stays hidden behind the loading view until showWebView is called.
		showLoadingState();
		logger.verbose("get the login url = " + loginInfo.getLoginUrl());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the login page history before closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
