/*
 * Opens a sharing page in an embedded browser for the item described by the ShareInfo intent
 * extra. onCreate resolves the account platform from the "loginType" extra, falling back to the
 * ShareInfo's own loginType. It then builds a share-start URL with buildShareUrl and loads it with
 * JavaScript enabled, showing the loading view first. The web and chrome clients are built around
 * this activity, and showLoading, showWebView, closeShare and showShareError are package-visible
 * switches between the loading and web states. onDestroy detaches and destroys the WebView.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AuthPlatform;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.view.LoadingInfoView;

import java.io.Serializable;
import java.net.URLEncoder;

public class ShareActivity extends BaseActivity {
	/**
	 * Read from the "shareInfo" intent extra in onCreate; buildShareUrl dereferences it, so it
	 * must be set before the first URL is built.
	 */
	private ShareInfo shareInfo;
	AuthPlatform loginInfo;

	static final Logger logger = LoggerFactory.getLogger("share");

	WebView webView = null;

	Handler shareHandler = new ShareCallback(this);

	private WebViewClient webViewClient = new ShareWebViewClient(this);
	private WebChromeClient webChromeClient = new ShareChromeClient(this);
	
	private TextView titleView;
	
	/**
	 * Query parameters are appended directly after the trailing "?", so the first one is written
	 * without a leading "&".
	 */
	private static String shareStartUrl = ServerUrls.apiHost+"shareStart.do?";
	static String successPage = "success.do";
	static String failPage = "fail.do";
	static String errorPage = "error.do";
	protected LoadingInfoView loadingInfoView;

	/**
	 * Picks the first non-empty token in this order: the argument, shareInfo.token, then the
	 * platform's token. The result is a query string carrying the token, type, id, an encoded
	 * title and the fixed apiv=18, plus optional content, third_platform, reqID, mac and am
	 * parameters.
	 */
	String buildShareUrl(String content,String token) {
		
		if (TextUtils.isEmpty(token)) {
			token = shareInfo.token;
		}
		if (TextUtils.isEmpty(token)) {
			token = loginInfo.getToken();
		}

		// Only the title is URL-encoded, with the one-argument URLEncoder.encode, which uses the
		// platform default charset.
		String url = shareStartUrl + "token="
				+ token + "&type=" + shareInfo.type + "&id="
				+ shareInfo.id + "&platform=android&title="
				+ URLEncoder.encode(shareInfo.title)+"&apiv=18";
		// Content goes in as given without encoding, so callers must pass a value that is already
		// URL-safe; onCreate passes "" and so never adds it.
		if (!TextUtils.isEmpty(content)) {
			url += "&content=" + content;
		}
		// keep the token itself out of the log
		logger.debug("share token："+(TextUtils.isEmpty(token) ? "" : "***"));
		String thirdPlatform = null;
		if(loginInfo.getPlatformId()=="sina"){
			thirdPlatform = "sina";
		}else if(loginInfo.getPlatformId()=="qq"){
			thirdPlatform = "qq";
		}
		if(!TextUtils.isEmpty(thirdPlatform)){
			url += ("&third_platform="+thirdPlatform);
		}
		String reqId = getIntent().getStringExtra("reqID");
		// reqID is always present; with no "reqID" extra it becomes "&reqID=" with an empty value.
		url += ("&reqID=" + ( TextUtils.isEmpty(reqId) ? ""
				: reqId));
		url += "&mac=" + AppUtils.getMacAddress2(this);
		String am = getIntent().getStringExtra("am");
		if(!TextUtils.isEmpty(am)){
			url += "&am=" + am;
		}
		// Every occurrence of the token is replaced by "***" before logging; with an empty token
		// the URL is logged unchanged.
		logger.debug("request share url："+(TextUtils.isEmpty(token) ? url : url.replace(token, "***")));
		return url;
	}


	final void closeShare() {
		finish();
	}
	
	final void showShareError() {
		finish();
		Toast.makeText(this, "暂时无法分享，请稍候重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loading view and WebView are mutually exclusive: each switch makes one visible and hides the
	 * other.
	 */
	final void showLoading() {
		loadingInfoView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		loadingInfoView.showLoading();
	}

	final void showWebView() {
		webView.setVisibility(View.VISIBLE);
		loadingInfoView.setVisibility(View.GONE);
	}


	@Override
	protected boolean isLastActivityInTask() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_share_layout);
		// May return null when the "loginType" extra is missing or unknown; the fallback below
		// covers that.
		loginInfo = AccountHelper.getPlatform(this,getIntent().getStringExtra("loginType"));
		
		titleView = (TextView) findViewById(R.id.share_title);
		webView = (WebView) findViewById(R.id.accountweb);
		loadingInfoView = (LoadingInfoView) findViewById(R.id.errorview);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		webView.requestFocusFromTouch();
		
		findViewById(R.id.back).setOnClickListener(backClickListener);

		// Must be read before the fallback below, which uses shareInfo.loginType.
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
		if(loginInfo==null){
			loginInfo = AccountHelper.getPlatform(this,shareInfo.loginType);
		}
		titleView.setText(loginInfo.getDisplayName());

		// Runs last because buildShareUrl needs both shareInfo and loginInfo resolved.
		webView.loadUrl(buildShareUrl("",loginInfo.getToken()));
		showLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();

			((ViewGroup) webView.getParent()).removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// A fresh back press walks the WebView history first; held-key repeats and presses with no
		// history fall through to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				consume = true;
			}
		} 
		
		if (!consume) {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	/**
	 * Serializable so it can travel as the "shareInfo" intent extra.
	 */
	public static class ShareInfo implements Serializable {
		public String type;
		public String id;
		public String title;
		public String token;
		public String content;
		public String loginType;
	}
}
