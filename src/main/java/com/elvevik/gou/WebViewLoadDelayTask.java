/*
 * Runnable that loads the content string of an intercept result into the stored web view as a URL
 * or javascript: string, so the advertise client can post the load to run later.
 */
package com.elvevik.gou;

import android.webkit.WebView;

import com.elvevik.gou.intercept.InterceptResult;

class WebViewLoadDelayTask implements Runnable {
    final AdvertiseWebViewClient adapter;
    final WebView webView;
    final InterceptResult loader;

    WebViewLoadDelayTask(AdvertiseWebViewClient adapter, WebView wview, InterceptResult loader) {
        super();
        this.adapter = adapter;
        this.webView = wview;
        this.loader = loader;
    }

    @Override
    public void run() {
        webView.loadUrl(loader.getContent());
    }
}
