/*
 * Shows a web page from the intent's "url" extra in a WebView with zoom and JavaScript on,
 * exposing JsBridge to page scripts under the name "handler". onCreate installs the page and
 * chrome clients and the touch listener, sets the optional title, then calls loadTargetUrl, which
 * finishes the activity when no URL is given. loadUrlWithHostMapping reloads a URL with its host
 * replaced from getHostMapping when AppUtils allows it, and other classes reach it through the
 * static access$100 bridge. The back key and back/forward gestures walk the WebView history, and
 * onDestroy detaches and destroys the WebView.
 */
package com.elvevik.gou;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.helper.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class GetTaobaoWebviewActiviy extends BaseActivity {
    
    WebView webView = null;
    private String url = null;
    private TextView titleView;
    /**
     * WebHandler is given this activity when the instance is constructed.
     */
    Handler webHandler =  new WebHandler(this);
    View container;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_taobao_webview);
        
        titleView = (TextView) findViewById(R.id.webview_title);
        
        webView = (WebView) this.findViewById(R.id.webview);
        container = findViewById(R.id.webview_container);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "handler");
        
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        
        webView.setOnTouchListener(new WebTouchListener(this));

        loadTargetUrl();    
        
        findViewById(R.id.title_back).setOnClickListener(backClickListener);
    }
    

    private void loadTargetUrl() {
        // Overwrites the url field on each call with the raw extra before it is normalised.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            log.error("taobao url is null");
            finish();
            return;
        }
        
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        
        webView.loadUrl(url);
    }
    

    /**
     * Field initialisers run at construction, before onCreate, so both clients exist when onCreate
     * installs them.
     */
    private WebViewClient webViewClient = new WebPageClient(this);
    
    private WebChromeClient webChromeClient = new WebChromeClientImpl(this);
    
        
    /**
     * Builds a new single-entry map on each call, from host name to replacement address.
     */
    private Map getHostMapping() {
      Map<String, String> mapping = new HashMap<String, String>();
      if (mapping == null || mapping.size() == 0) {
          mapping.put("s.click.taobao.com", "110.75.70.27");
      }
      
      return mapping;
    }


  private void loadUrlWithHostMapping(WebView webView, String url) {
      // Nothing is loaded unless the URL is non-empty, AppUtils.shouldUseHostMapping allows it and
      // the URL's host has a non-empty entry in the map.
      if (!TextUtils.isEmpty(url) && AppUtils.shouldUseHostMapping(this)) {
          Map hostMap = getHostMapping();
          if (hostMap != null && hostMap.size() > 0) {
              String host = Uri.parse(url).getHost();
              String replaceHost = (String) hostMap.get(host);
              if (!TextUtils.isEmpty(replaceHost)) {
                  // Every occurrence of the host text in the whole URL is replaced, so a URL on
                  // the mapped host becomes the same URL with the mapped address in place of the
                  // host.
                  String replaceUrl = url.replaceAll(host, replaceHost);
                  webView.clearView();
                  webView.loadUrl(replaceUrl);
              }
          }
      }
  }

  /**
   * Static bridge that lets other classes call the private loadUrlWithHostMapping for this
   * activity.
   */
  static void access$100(GetTaobaoWebviewActiviy activity, WebView webView, String url) {
      activity.loadUrlWithHostMapping(webView, url);
  }
  
  
  /**
   * Widens the title to 70% of the screen and centres it, e.g. 756 px on a 1080 px wide screen.
   */
  final void setTitleText(String title) {
      
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
          params.width = (int) (AppUtils.getScreenWidth(this) * 0.7);
          params.addRule(RelativeLayout.CENTER_IN_PARENT);
          titleView.setLayoutParams(params);
          titleView.setText(title);
  }
    
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup)webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the back key is intercepted, and only while the WebView has history to return to.
      if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          
          WebBackForwardList historyList = webView.copyBackForwardList();
          if (historyList.getCurrentIndex() > 0) {
              String historyUrl = historyList
                      .getItemAtIndex(historyList.getCurrentIndex() - 1)
                      .getUrl();
              // If the previous history entry's URL contains the click host, the key is not
              // consumed and goes to the superclass instead of going back to that page.
              if (!historyUrl.contains("s.click.taobao.com")) {
                  webView.goBack();
                  return true;
              }
          }
      }
      return super.onKeyDown(keyCode, event);
    }
    

    @Override
    public boolean canForward(MotionEvent event) {
        // Forward gestures are always accepted on this screen.
        return true;
    }
    
    /**
     * Unlike onKeyDown, this goes back to any previous entry, including click-host pages, and
     * closes the activity only when there is no history.
     */
    private void goBackOrFinish() {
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
    
    @Override
    public void onGestureBack() {
        goBackOrFinish();
    }
    
    @Override
    public void onGestureForward() {
        goForward();
    }

}
