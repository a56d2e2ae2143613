/*
 * Hosts a WebView that opens the page named by the "url" argument. It sends the app's common
 * request parameters as a POST inside an AES-encrypted JSON envelope. A loading view covers the
 * page until showContentState is called. Package-level helpers let other classes run a stored
 * script and a tab call in a WebView. Back presses walk the page history before falling through to
 * the base fragment, and the WebView is detached and destroyed with the view.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.R;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.view.LoadingInfoView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebviewFragment extends BaseFragment {

    /**
     * Package-visible; null until onViewCreated.
     */
    WebView webView = null;
    private LoadingInfoView loadingInfoView;
    private WebChromeClient chromeClient = new WebviewChromeClient(this); 
    private WebViewClient webViewClient = new WebviewPageClient(this);
    private static final Logger log = LoggerFactory.getDefaultLogger();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_webview_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingInfoView = (LoadingInfoView) view.findViewById(R.id.errorview);
        webView = (WebView) view.findViewById(R.id.accountweb);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, or 8 MiB.
        settings.setAppCacheMaxSize( 1024*1024*8 ); 
        webView.setOnTouchListener(new WebviewTouchListener(this));
        Bundle args = getArguments();
        // The arguments must exist and hold a "url" entry.
        String url = args.getString("url");
        Map<String, String> params = HttpUtils2.getCommonParams(getActivity());
        String postData = buildPostData(params);
        webView.postUrl(url, postData.getBytes());
        log.debug("start load url：" + url);
        showLoadingState();
    }
    
    /**
     * Produces {"header":<params as JSON>,"body":{}}, AES-encrypts it with ServerUrls.aesKey, then
     * sends it form-encoded as edata with encryType=1. Null params are replaced by an empty map.
     * On any exception the stack trace is printed and null is returned.
     */
    private String buildPostData(Map<String, String> params) {
        String postData = null;
        try {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            String header = "\"header\":" + HttpUtils2.toJsonString(params);
            String body = "\"body\":" + "{}";
            String json = "{" + header + "," + body + "}";
            String data = HttpUtils2.aesEncrypt(json.getBytes(), ServerUrls.aesKey);
            // The ciphertext is URL-encoded as UTF-8 so it can sit in a form body.
            postData = "edata=" + URLEncoder.encode(data, "utf-8") + "&" 
                    + "encryType=" + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postData;
        
    }
    
    /**
     * Does nothing when the "local_js" preference is empty or the view is null. Otherwise it first
     * evaluates that stored script, then calls maslino_call_tab with tabName in single quotes.
     * Exceptions are swallowed.
     */
    void loadTab(WebView pagerTab, String tabName) {
        String js = PreferenceStore.getString("local_js", "");
        try {
            if (!TextUtils.isEmpty(js) && pagerTab != null) {
                pagerTab.loadUrl("javascript: " + js);
                pagerTab.loadUrl("javascript: maslino_call_tab('" + tabName + "')");
            }
        } catch (Exception e) {
        }
        
    }

    /**
     * Static forwarder to loadTab on the given fragment.
     */
    static void access$1600(WebviewFragment fragment, WebView view, String tabName) {
        fragment.loadTab(view, tabName);
    }
    
    private void showLoadingState() {
        loadingInfoView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        loadingInfoView.showLoading();
    }
    
    /**
     * Package-visible and final; it reverses showLoadingState and gives the page focus.
     */
    final void showContentState() {
        webView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
        webView.requestFocus();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed only when the page has history to return to; otherwise the base class
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.handleKeyEvent(keyCode, event);
        }
        return handled;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.stopLoading();
            // The WebView is taken out of its parent before destroy(). removeAllViews clears every
            // child of that parent, not only the WebView.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
