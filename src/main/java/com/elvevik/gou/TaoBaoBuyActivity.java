package com.elvevik.gou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.DownloadHelper;
import com.elvevik.gou.helper.DownloadTask;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.intercept.UrlInterceptor;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.taobao.TaobaoUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * In-app buy page of one item: the Taobao page from the "buyurl" extra, with a chat button for
 * the seller (Wangwang plugin) and the register button of the "taobao_reg" config. The activity
 * form of fragment/TaoBaoBuyFragment.
 */
public class TaoBaoBuyActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;
	View loadProgress;
	/** Taobao id of the item shown, rewritten when the page moves to another item. */
	String extraText;
	UrlInterceptor dataHelper = new UrlInterceptor(0);
	Handler handler12 = new BuyHandler(this);

	private TextView titleView;
	private String babyId;
	/** Wangwang nick of the seller, read from the page. */
	private volatile String toUser;
	private boolean installAsked = false;

	/**
	 * Message 0 carries the URL of a finished page: the progress goes and the page is read again
	 * once its scripts have run.
	 */
	private static class BuyHandler extends Handler {
		private WeakReference<TaoBaoBuyActivity> activity;

		BuyHandler(TaoBaoBuyActivity activity) {
			this.activity = new WeakReference<TaoBaoBuyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TaoBaoBuyActivity buy = activity.get();
			if (buy != null && msg.what == 0) {
				buy.loadProgress.setVisibility(View.INVISIBLE);
				post(new TaoBaoRefreshTask(buy, (String) msg.obj));
			}
		}
	}

	/** Called by the page through window.handler. */
	public class JsHandler {
		@JavascriptInterface
		public void transferData(String url, String html) {
			String seller = TaobaoUtil.getWXNick(html);
			if (!TextUtils.isEmpty(seller)) {
				toUser = seller;
			}
			AccountHelper.saveTaobaoNick(TaobaoUtil.getTaobaoNickname(html));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_taobao_buy_layout);
		titleView = (TextView) findViewById(R.id.taobao_title);
		webView = (WebView) findViewById(R.id.accountweb);
		loadProgress = findViewById(R.id.load_progress);

		webView.setWebViewClient(new TaoBaoWebViewClient(this));
		webView.setWebChromeClient(new TaoBaoBuyChromeClient(this));
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		webView.addJavascriptInterface(new JsHandler(), "handler");
		webView.setOnTouchListener(new TaoBaoTouchListener(this));
		webView.setDownloadListener(new TaoBaoDownloadListener(this));

		// BabyDetailFragment sends the mall code, or a text that replaces it.
		Object title = getIntent().getExtras() == null ? null : getIntent().getExtras().get("title");
		if (title instanceof Integer) {
			setTitleText(MallHelper.getMallName((Integer) title));
		} else if (title instanceof String) {
			setTitleText((String) title);
		}
		babyId = getIntent().getStringExtra("babyID");
		if (!TextUtils.isEmpty(babyId)) {
			extraText = babyId.replaceFirst("^(taobao|tmall)", "");
		}

		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.wxbut).setOnClickListener(this);
		findViewById(R.id.registerbut).setOnClickListener(this);
		loadBuyUrl();
	}

	private void loadBuyUrl() {
		String buyUrl = getIntent().getStringExtra("buyurl");
		if (TextUtils.isEmpty(buyUrl)) {
			log.error("taobao url is null");
			finish();
			return;
		}
		if (!buyUrl.startsWith("http")) {
			buyUrl = "http://" + buyUrl;
		}
		buyUrl = buyUrl + (buyUrl.indexOf('?') < 0 ? "?" : "&") + "ttid=" + AppUtils.getTtidParam(this);
		webView.loadUrl(buyUrl);
		// the first page is read early too, as long pages finish late
		handler12.postDelayed(new TaoBaoInjectTask(this, buyUrl), 3000);
	}

	final void setTitleText(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	/**
	 * Shows the register button on the register page of the "taobao_reg" config and hides it on
	 * its login page.
	 */
	final void updateRegisterButton(String url) {
		try {
			JSONObject config = new JSONObject(AppUtils.getConfigValue(this, "taobao_reg"));
			String registerUrl = config.optString("url");
			String loginUrl = config.optString("login");
			View registerBut = findViewById(R.id.registerbut);
			if (!TextUtils.isEmpty(registerUrl) && url.startsWith(registerUrl) && !registerBut.isShown()) {
				registerBut.setVisibility(View.VISIBLE);
				registerBut.startAnimation(AnimationUtils.loadAnimation(this, R.anim.mlg_fade_in));
			}
			if (!TextUtils.isEmpty(loginUrl) && url.indexOf(loginUrl) != -1) {
				registerBut.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hands the item to the Taobao client when it is installed, else offers once to install it
	 * from the "jumptaobao" config.
	 */
	final void openTaobaoUrl(String deeplink) {
		if (TextUtils.isEmpty(deeplink)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
		if (AppUtils.isIntentResolvable(this, intent)) {
			startActivity(intent);
			markChatLaunched();
			return;
		}
		if (installAsked) {
			return;
		}
		installAsked = true;
		try {
			JSONObject config = new JSONObject(AppUtils.getConfigValue(this, "jumptaobao"));
			String installUrl = config.optString("url");
			if (!TextUtils.isEmpty(installUrl)) {
				String desc = config.optString("des");
				if (TextUtils.isEmpty(desc)) {
					desc = "亲，为了你的购物安全及购物体验，你的交易需在淘宝客户端中完成，请先安装淘宝客户端";
				}
				showInstallDialog(desc, DownloadTask.hasDownloadedApk(installUrl), new TabClickListener(this, installUrl));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A Taobao client took the page over: like the fragment form, the buy page then closes.
	 */
	final void markChatLaunched() {
		handler12.postDelayed(new TaoBaoFinishTask(this), 1000);
	}

	/** Installs the Taobao client of the given download URL. */
	final void handleTaobaoInstall(String installUrl) {
		installApk(installUrl, "正在下载淘宝客户端");
	}

	final void installChatPlugin() {
		installApk(AppUtils.getWxConfigUrl(), "正在下载手机旺旺通讯插件");
	}

	private void installApk(String url, String downloadTitle) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		File apk = new File(FileStorage.getSdCardPath() + File.separator + "elvevik" + File.separator + "apk", CacheUtil.md5(url) + ".apk");
		if (DownloadTask.hasDownloadedApk(url) && apk.exists()) {
			DownloadTask.installApk(apk);
		} else {
			DownloadHelper.startDownload(this, url, downloadTitle);
		}
	}

	private void showInstallDialog(String text, boolean downloaded, View.OnClickListener install) {
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
		builder.setMessage(text);
		builder.setTitle("提示");
		builder.setAlertImage(R.drawable.mlg_alert);
		builder.setCancelButton("取消", null);
		builder.setOkButton(downloaded ? "安装" : "下载", install);
		builder.build().show();
	}

	/** Runs the stored page script and points it at the page shown and the item. */
	final void injectTabScript(WebView view, String url) {
		String localJs = PreferenceStore.getString("local_js", "");
		try {
			if (!TextUtils.isEmpty(localJs) && view != null) {
				view.loadUrl("javascript: " + localJs);
				view.loadUrl("javascript: maslino_call_tab(" + toJsString(url) + "," + toJsString(babyId) + ")");
			}
		} catch (Exception e) {
		}
	}

	/** The page goes to JsHandler while the seller is not known yet. */
	final void transferDataToPage(WebView view, String url) {
		if (TextUtils.isEmpty(toUser)) {
			postPageMessage(view, url);
		}
	}

	final void postPageMessage(WebView view, String url) {
		try {
			if (view != null) {
				view.loadUrl("javascript:window.handler.transferData(" + toJsString(url) + ",document.body.innerHTML);");
			}
		} catch (Exception e) {
		}
	}

	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * A failed click-redirect page (s.click.taobao.com) is loaded again by the address the system
	 * resolver gives for its host.
	 */
	final void loadWithResolvedHost(final WebView view, final String url) {
		if (TextUtils.isEmpty(url) || view == null || !AppUtils.isNetworkAvailable(this)) {
			return;
		}
		final String host = Uri.parse(url).getHost();
		if (!"s.click.taobao.com".equals(host)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String address = InetAddress.getByName(host).getHostAddress();
					handler12.post(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								view.loadUrl(url.replace(host, address));
							}
						}
					});
				} catch (Exception e) {
					log.error("can't resolve " + host);
				}
			}
		}).start();
	}

	private void openChat() {
		if (TextUtils.isEmpty(AccountHelper.getTaobaoNick())) {
			Intent intent = new Intent(this, TaobaoLoginActivity.class);
			intent.putExtra("url", getLoginUrl());
			intent.putExtra("title", "手机淘宝登录");
			startActivityForResult(intent, 0);
			return;
		}
		if (TextUtils.isEmpty(toUser)) {
			// the seller is read from the page; ask the page again
			handler12.post(new TaoBaoInjectTask(this, webView.getUrl()));
			Toast.makeText(this, "正在获取卖家信息，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = AppUtils.buildWxIntent();
		intent.putExtra("caller", "tbclient");
		intent.putExtra("userid", AccountHelper.getTaobaoNick());
		intent.putExtra("to_user", toUser);
		intent.putExtra("action_name", "action_startChat");
		if (!TextUtils.isEmpty(extraText)) {
			intent.putExtra("itemid", extraText);
		}
		if (AppUtils.isIntentResolvable(this, intent)) {
			startActivity(intent);
			LoggerFactory.initialize(this, R.string.umeng_event_start_wx);
		} else if (!TextUtils.isEmpty(AppUtils.getWxConfigUrl())) {
			boolean downloaded = DownloadTask.hasDownloadedApk(AppUtils.getWxConfigUrl());
			showInstallDialog("亲，为了更好地与卖家联系，需要安装手机旺旺通讯插件，是否" + (downloaded ? "安装" : "下载") + "？",
					downloaded, new TaoBaoReloadClickListener(this));
		}
	}

	private String getLoginUrl() {
		String url = "";
		try {
			String config = AppUtils.getConfigValue(this, "taobaoshortcut_url");
			if (!TextUtils.isEmpty(config)) {
				url = new JSONObject(config).optString("taobao_login");
			}
		} catch (Exception e) {
		}
		return TextUtils.isEmpty(url) ? "http://login.m.taobao.com/login.htm" : url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			openChat();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wxbut) {
			openChat();
		} else if (v.getId() == R.id.registerbut) {
			startActivity(new Intent(this, RegTaobaoActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		handler12.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.stopLoading();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}
}
