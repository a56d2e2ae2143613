/*
 * Runs the client's handleInternalLink for a finished page. onPageFinished posts it on the
 * activity's handler one second after the load ends.
 */
package com.elvevik.gou;

import android.webkit.WebView;

class PageFinishedDelayTask implements Runnable {
    final WebViewActivityClient client;
    final WebView webView;
    final String url;

    PageFinishedDelayTask(WebViewActivityClient client, WebView webView, String url) {
        super();
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        client.handleInternalLink(webView, url);
    }
}
