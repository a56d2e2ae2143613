/*
 * Runnable that loads the content string of an intercept result into the stored web view as a URL,
 * so the load can be posted to run later.
 */
package com.elvevik.gou;

import android.webkit.WebView;

import com.elvevik.gou.intercept.InterceptResult;

class InterceptResultLoadTask implements Runnable {

    final TaoBaoWebViewClient host;
    final InterceptResult request;
    final WebView webView;

    InterceptResultLoadTask(TaoBaoWebViewClient host, WebView view, InterceptResult request) {
        super();
        this.host = host;
        this.webView = view;
        this.request = request;
    }

    @Override
    public void run() {
        // getContent() goes straight to loadUrl, so it has to be a loadable URL or javascript:
        // string.
        webView.loadUrl(request.getContent());
    }
}
