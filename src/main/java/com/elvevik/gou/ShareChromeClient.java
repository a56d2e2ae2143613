/*
 * Chrome client for ShareActivity that shows the WebView once a page reports progress of 100.
 * Lower values only reach the base class.
 */
package com.elvevik.gou;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ShareChromeClient extends WebChromeClient {

    final ShareActivity activity;

    ShareChromeClient(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (newProgress == 100) {
            this.activity.showWebView();
        }
    }
}
