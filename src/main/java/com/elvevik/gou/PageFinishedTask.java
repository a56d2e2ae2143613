/*
 * Runs the client's transferData for a finished page. onPageFinished schedules it one second
 * later, and only while AccountHelper returns no Taobao nick.
 */
package com.elvevik.gou;

import android.webkit.WebView;

class PageFinishedTask implements Runnable {
    final WebViewActivityClient client;
    final WebView webView;
    final String url;

    PageFinishedTask(WebViewActivityClient client, WebView webView, String url) {
        super();
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        client.transferData(webView, url);
    }
}
