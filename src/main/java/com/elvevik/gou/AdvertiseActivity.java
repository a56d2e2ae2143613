/*
 * Hosts a web page whose address comes from the intent's "url" extra, with back, forward, home and
 * register controls around it. The WebView's client and chrome client are built with this
 * activity, and AdvertiseHandler turns messages with what 0 into hiding the progress view and
 * re-checking the register button against the URL carried in msg.obj. injectScript takes a stored
 * script, strips the patterns listed in the "advertiseparse" config and runs it in the page for a
 * given tab. onDestroy first drops queued messages, then tears the WebView down.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.intercept.UrlInterceptor;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertiseActivity extends BaseActivity implements
		OnClickListener {

	private WebView webView = null;
	private String url;
	UrlInterceptor loader = new UrlInterceptor(1);
	View progressView;
	private TextView titleView;
	/**
	 * Receives what-0 messages whose obj is the current URL string; onDestroy empties its queue.
	 */
	Handler messageHandler = new AdvertiseHandler(this);

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity is collected is ignored.
	 */
	private static class AdvertiseHandler extends Handler {
		private WeakReference<AdvertiseActivity> activity;

		public AdvertiseHandler(AdvertiseActivity activity) {
			this.activity = new WeakReference<AdvertiseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity.get() != null) {
				// msg.obj is cast to String, so senders must put the page URL there.
				if (msg.what == 0) {
					activity.get().progressView.setVisibility(View.INVISIBLE);
					// 进行按钮显示判断
					activity.get().checkRegisterButton((String) msg.obj);
				}
			}
		}
	}

	private WebViewClient webViewClient = new AdvertiseWebViewClient(this);

	private WebChromeClient webChromeClient = new AdvertiseChromeClient(this);

	/**
	 * Reads "local_js" from preferences (empty by default) and removes every match of each
	 * non-empty "params" entry of the "advertiseparse" config; replaceAll treats each entry as a
	 * regular expression. If the config is missing or is not valid JSON, the exception is printed
	 * and the unfiltered script is still used.
	 */
	void injectScript(WebView view, String tabName) {
		String local_js = PreferenceStore.getString(
				"local_js", "");

		try {
			String advertiseparse = AppUtils.getConfigValue(
					AppUtils.getAppContext(), "advertiseparse");
			JSONObject jp = new JSONObject(advertiseparse);
			JSONArray array = jp.getJSONArray("params");
			for (int i = 0; i < array.length(); i++) {
				String value = array.getString(i);
				if (!TextUtils.isEmpty(value)) {
					local_js = local_js.replaceAll(value, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The script is loaded before the maslino_call_tab call so that call can use what the
			// script defines; nothing runs when the script is empty or the view is null.
			if (!TextUtils.isEmpty(local_js) && view != null) {
				view.loadUrl("javascript: " + local_js);
				view.loadUrl("javascript: maslino_call_tab('" + tabName + "')");
				view.loadUrl("javascript: document.getElementById(\"J_Taojia\").style.display = \"none\"");
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_advertise_buy_layout);

		titleView = (TextView) findViewById(R.id.taobao_title);
		webView = (WebView) this.findViewById(R.id.accountweb);
		progressView = findViewById(R.id.load_progress);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		WebSettings webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setJavaScriptEnabled(true);

		// 允许使用localstorage存储数据
		webSetting.setDomStorageEnabled(true);
		// 指定缓存的最大尺寸
		webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
		webSetting.setDatabaseEnabled(true);
		// WebView databases go into the app-private "database" directory.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSetting.setDatabasePath(dir);
		// 开启文件访问
		webSetting.setAllowFileAccess(true);
		// 允许使用H5 AppCache缓存数据
		webSetting.setAppCacheEnabled(true);
		// Uses a cached copy whenever one exists, even if stale, and only goes to the network
		// otherwise.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		String title = this.getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		// loadInitialUrl may call finish(); the listeners below are still attached in that case.
		webView.requestFocusFromTouch();
		loadInitialUrl();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.webback).setOnClickListener(this);
		findViewById(R.id.webforward).setOnClickListener(this);
		findViewById(R.id.webhome).setOnClickListener(this);
		findViewById(R.id.registerbut).setOnClickListener(this);
	}

	/**
	 * Widens the title to 70% of the screen and centres it, e.g. 756 px on a 1080 px screen; an
	 * empty title leaves the view untouched.
	 */
	final void showTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			LayoutParams layoutParam = (LayoutParams) titleView
					.getLayoutParams();
			layoutParam.width = (int) (AppUtils.getScreenWidth(this) * 0.7);
			layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView.setLayoutParams(layoutParam);
			titleView.setText(title);
		}
	}

	/**
	 * Shows the register button with a fade-in when curUrl starts with the "taobao_reg" config's
	 * "url", and hides the wx button then. The isShown check keeps the animation from replaying on
	 * every page. The login check runs afterwards, so a URL matching both ends with the button
	 * hidden. Any exception, such as missing config or a null curUrl, leaves the buttons as they
	 * were.
	 */
	final void checkRegisterButton(String curUrl) {
		try {
			String register_config = AppUtils.getConfigValue(this, "taobao_reg");
			JSONObject jp = new JSONObject(register_config);
			String registerUrl = jp.optString("url");
			String loginUrl = jp.optString("login");
			View registerBut = this.findViewById(R.id.registerbut);

			if (!TextUtils.isEmpty(registerUrl)
					&& curUrl.startsWith(registerUrl) && !registerBut.isShown()) {
				registerBut.setVisibility(View.VISIBLE);
				this.findViewById(R.id.wxbut).setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.mlg_fade_in);

				registerBut.startAnimation(animation);
			}

			if (!TextUtils.isEmpty(loginUrl)
					&& curUrl.indexOf(loginUrl) != -1) {
				registerBut.setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}
	}

	
	private void loadInitialUrl() {
		url = this.getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			log.error("taobao url is null");
			finish();
		} else {
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean canBack(MotionEvent evt) {
		return false;
	}

	@Override
	public boolean canForward(MotionEvent evt) {
		return false;
	}

	@Override
	public void onGestureBack() {
		goBack();
	}

	@Override
	public void onGestureForward() {
		goForward();
	}

	/**
	 * The register button is hidden on every step back because the earlier page may not be a
	 * register page; with no history the activity closes.
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			findViewById(R.id.registerbut).setVisibility(View.GONE);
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
	 * Home reloads the address from the intent, not the current page.
	 */
	private void reload() {
		webView.loadUrl(url);
	}

	private void openRegister() {
		startActivity(new Intent(this, RegTaobaoActivity.class));
	}

	@Override
	public void onClick(View v) {
		// The top back button closes the screen even with web history, unlike webback.
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.webback) {
			goBack();
		} else if (v.getId() == R.id.webforward) {
			goForward();
		} else if (v.getId() == R.id.registerbut) {
			openRegister();
		} else if (v.getId() == R.id.webhome) {
			reload();
		}
	}

	/**
	 * The back key steps back in web history while history exists, unless the page before is a
	 * tracking redirect, which would bounce forward again. Otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList list = webView.copyBackForwardList();
			// An index above 0 guarantees there is an earlier entry to inspect.
			if (list.getCurrentIndex() > 0) {
				WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() - 1);
				String url = item.getUrl();
				if (!url.contains("s.click.taobao.com")) {
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages first keeps the handler from touching views during teardown.
		messageHandler.removeCallbacksAndMessages(null);
		if (webView != null) {
			// Stops loading, detaches the WebView from its parent and destroys it, all before
			// super.onDestroy.
			webView.stopLoading();
			((ViewGroup) webView.getParent()).removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}
}
