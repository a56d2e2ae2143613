/*
 * Shows a product purchase page in a WebView and lets the user start a chat with the seller in an
 * external messaging app. onViewCreated sets up the WebView with JavaScript, DOM storage, the
 * "handler" bridge and the client, chrome, touch and download helpers, then loadBuyUrl loads the
 * "buyurl" argument with a ttid parameter added. Each helper is built with a reference to this
 * fragment. The package-level methods (postPageData, loadDelayed, loadWithHostMapping,
 * installPlugin) are not called inside this class and are reachable from those helpers. The
 * bridge's transferData stores the seller nick in toUser, which openChat later sends as the chat
 * target.
 */
package com.elvevik.gou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.R;
import com.elvevik.gou.TaobaoLoginActivity;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.DownloadHelper;
import com.elvevik.gou.helper.DownloadTask;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.intercept.UrlInterceptor;
import com.elvevik.gou.log.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaoBaoBuyFragment extends BaseFragment implements OnClickListener{
	/**
	 * Null until onViewCreated; loadBuyUrl calls loadUrl on it, so it must be assigned first.
	 */
	WebView webView = null;
	private String buyUrl = null;
	private int loadState = 0;
	UrlInterceptor sessionHelper = new UrlInterceptor(0);
	private View wxButton;
	/**
	 * Set only by JsHandler.transferData when a non-empty nick is parsed; a later empty parse
	 * keeps the previous value, and openChat sends it even while still null.
	 */
	String toUser;

	private WebViewClient webViewClient = new TaoBaoBuyWebViewClient(this);
	private WebChromeClient webChromeClient = new TaoBaoBuyChromeClient(this);
	
	private void loadBuyUrl(){
		buyUrl = getArguments().getString("buyurl");
		if(TextUtils.isEmpty(buyUrl))
			LOG.error("taobao url is null");
		else {
			// Any prefix other than "http" gets a scheme; "https" URLs also start with "http" and
			// are left as they are.
			if(!buyUrl.startsWith("http"))
				buyUrl = "http://"+buyUrl;
			
			if(buyUrl.indexOf("?")<0)
				buyUrl = buyUrl + "?";
			
			// Ensures the ttid pair is joined with "&" after an existing query, or needs no
			// separator right after a bare "?".
			if(!buyUrl.endsWith("?"))
				buyUrl = buyUrl + "&";
			
			buyUrl = buyUrl + "ttid=" + AppUtils.getTtidParam(AppUtils.getAppContext());
			webView.loadUrl(buyUrl);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_taobao_buy_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedinstance) {
		super.onViewCreated(view, savedinstance);
		
		webView = (WebView)view.findViewById(R.id.accountweb);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		WebSettings wSet = webView.getSettings();
		wSet.setBuiltInZoomControls(true);
		wSet.setJavaScriptEnabled(true);
		wSet.setDomStorageEnabled(true);// html5.0支持
		wSet.setAppCacheMaxSize(1024 * 1024 * 8);
		// The name "handler" must match window.handler in the script that postPageData injects.
		webView.addJavascriptInterface(new JsHandler(), "handler");
		webView.setOnTouchListener(new TaoBaoBuyTouchListener(this));

		webView.setDownloadListener(new TaoBaoBuyDownloadListener(this));
		
		// Runs only after every setting and listener above is in place, so the first page load
		// already uses them.
		loadBuyUrl();
        wxButton = view.findViewById(R.id.wxbut);
        wxButton.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is not checked; the only activity started for a result here is the
		// login screen from openChat, so success re-enters openChat, which checks the nick again.
		if(resultCode == Activity.RESULT_OK)
		{
			openChat();
		}
	}
	
	private void openChat() {
		// An empty account nick is treated as not logged in; the login screen is opened with the
		// configured login URL.
		if(TextUtils.isEmpty(AccountHelper.getTaobaoNick())) {
			Intent intent = new Intent(getActivity(),TaobaoLoginActivity.class);
			intent.putExtra("url", getLoginUrl());
			intent.putExtra("title", "手机淘宝登录");
			startActivityForResult(intent,0);
		}
		else
		{
			Intent intent = AppUtils.buildWxIntent();
			if(intent != null)
			{
				intent.putExtra("caller", "tbclient");
		        intent.putExtra("userid", AccountHelper.getTaobaoNick());
		        intent.putExtra("to_user", toUser);
		        intent.putExtra("action_name", "action_startChat");
		        String itemId = getArguments().getString("babyID");
		        // Strips every occurrence of the literal text "taobao" from the babyID argument;
		        // an ID that becomes empty is left out of the intent.
		        if (!TextUtils.isEmpty(itemId)) itemId = itemId.replaceAll("taobao","");
		        if (!TextUtils.isEmpty(itemId)) intent.putExtra("itemid", itemId); 
		        // When no app can handle the intent, a dialog offers to download or install the
		        // plugin instead of starting the chat.
		        if(!AppUtils.isIntentResolvable(AppUtils.getAppContext(), intent))
		            showPluginDialog();
		        else
		        {
		        	startActivity(intent);
					LoggerFactory.initialize(AppUtils.getAppContext(), R.string.umeng_event_start_wx);
		        }
			}
		}
	}

	/**
	 * Reads the "taobao_login" key from a JSON config value; a missing value, missing key or parse
	 * error all fall back to the built-in login page.
	 */
	private String getLoginUrl() {
		String sUrl = "";
		try {
			String sRet = AppUtils.getConfigValue(AppUtils.getAppContext(), "taobaoshortcut_url");
			if(!TextUtils.isEmpty(sRet)) {
				sUrl = new JSONObject(sRet).optString("taobao_login");
			}
		}catch(Exception e) {
			
		}
		if(TextUtils.isEmpty(sUrl)) {
			sUrl = "http://login.m.taobao.com/login.htm";
		}
		return sUrl;
	}

	private void showPluginDialog() {
		String sUrl = AppUtils.getWxConfigUrl();
		if(!TextUtils.isEmpty(sUrl)) {
			// The wording and OK button say "install" when the APK from the config URL is already
			// downloaded and "download" otherwise; nothing is shown when that URL is empty.
			boolean bInstalled = DownloadTask.hasDownloadedApk(sUrl);
			String sMsg = "亲，为了更好地与卖家联系，需要安装手机旺旺通讯插件，是否"+(bInstalled?"安装":"下载")+"？";
			MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
			builder.setTitle("提示");
			builder.setAlertImage(R.drawable.mlg_alert);
			builder.setMessage(sMsg);
			builder.setCancelButton("取消", null);
			builder.setOkButton(bInstalled ? "安装" : "下载", new TaoBaoBuyClickListener(this));
			builder.build().show();
		}
	}
	
	/**
	 * Installs from the local file named by the MD5 of the URL plus ".apk" in the apk folder on
	 * the SD card, or starts a download when nothing is downloaded yet. If the download is
	 * recorded but the file is missing, it does nothing.
	 */
	final void installPlugin(){
		String sUrl = AppUtils.getWxConfigUrl();
		if(!TextUtils.isEmpty(sUrl)) {
			if(DownloadTask.hasDownloadedApk(sUrl)) {
				String sPath = CacheUtil.md5(sUrl);
				File out_apk_file = new File(FileStorage.getSdCardPath() + File.separator + "elvevik" + File.separator + "apk", sPath + ".apk");
				if(out_apk_file.exists())
					DownloadTask.installApk(out_apk_file);
			}else 
				DownloadHelper.startDownload(getActivity(), sUrl, "正在下载手机旺旺通讯插件");
		}
	}
	
	/**
	 * Builds a new map on each call from host name to a fixed replacement address; only one host
	 * is mapped.
	 */
	private Map<String,String> getHostMap(){
		Map<String,String> hostInfoMap = new HashMap<String, String>();
		if (hostInfoMap == null || hostInfoMap.size() == 0) {
			hostInfoMap.put("s.click.taobao.com", "110.75.70.27");
		}
		return hostInfoMap;
	}
	
	/**
	 * Runs the script stored under "local_js", then calls its function with the page URL and
	 * babyID, both escaped by toJsString. Any exception is swallowed, so a failure only skips the
	 * injection.
	 */
	private void injectTabScript(WebView view, String url){
		try{
			String localJs = PreferenceStore.getString("local_js", "");
			if(!TextUtils.isEmpty(localJs) && view != null){
				view.loadUrl("javascript: " + localJs);
				view.loadUrl("javascript: maslino_call_tab(" + toJsString(url) + "," + toJsString(getArguments().getString("babyID")) + ")");
			}
		}catch(Exception e){
			
		}
	}
	
	private static String toJsString(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				// Left-pads the hex to four digits. For '.', the hex "2e" has length 2, so
				// "0000".substring(2) adds "00".
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	
	/**
	 * Only a URL whose host appears in getHostMap is reloaded, with each host occurrence swapped
	 * for the mapped address. Empty URLs, no network, unmapped hosts and any exception all return
	 * without loading.
	 */
	void loadWithHostMapping(WebView view, String url){
		if(TextUtils.isEmpty(url)){
			return;
		}
		
		if(!AppUtils.isNetworkAvailable(AppUtils.getAppContext())){
			return;
		}
		
		try{
			Map<String,String> hostInfoMap = getHostMap();
			if (hostInfoMap != null && hostInfoMap.size() > 0){
				String targetHost = Uri.parse(url).getHost();
				String targetIp = hostInfoMap.get(targetHost);
				if(!TextUtils.isEmpty(targetIp) && view != null){
					
					String tIframeUrl = url.replaceAll(targetHost, targetIp);
					
					// Clears the current content before the rewritten URL loads.
					view.clearView();
					view.loadUrl(tIframeUrl);
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Posts a TaoBaoBuyPageTask for this view and URL to the main thread after 1000 ms.
	 */
	final void loadDelayed(WebView view, String url){
		TaoBaoBuyPageTask task = new TaoBaoBuyPageTask(this, view, url);
		AppUtils.runOnMainThreadDelayed(task,1000); 
	}
	
    public class JsHandler
    {
    	// postPageData hands the page here; the seller's nick is the chat partner
    	@android.webkit.JavascriptInterface
    	public void transferData(String url, String html) {
    		String nick = com.elvevik.gou.taobao.TaobaoUtil.getWXNick(html);
    		if (!TextUtils.isEmpty(nick)) toUser = nick;
    	}
    }
    
    /**
     * Makes the page pass its own body HTML back through the "handler" bridge into transferData,
     * which is how toUser gets filled.
     */
    final void postPageData(WebView view, String sURL){
    	try{
    		if(view != null)
    			view.loadUrl("javascript:window.handler.transferData(" + toJsString(sURL) + ",document.body.innerHTML);");
    	}catch(Exception e){
    	}
    }

	@Override
	public void onClick(View v) {
		int id =v.getId();
		if(id == R.id.wxbut) {
			openChat();
		}
	}
	
	/**
	 * Stops loading and detaches the WebView from its parent before destroy, then calls super
	 * last.
	 */
	@Override
	public void onDestroy() {
		if(webView!=null) {
			webView.stopLoading();
			((ViewGroup)webView.getParent()).removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}
}
