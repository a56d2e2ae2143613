/*
 * Deferred task that loads the stored URL into ReportTaobaoDataService's WebView when it runs.
 */
package com.elvevik.gou;

class WebViewLoadTask implements Runnable {

    final ReportTaobaoDataService service;

    final String url;

    WebViewLoadTask(ReportTaobaoDataService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run() {
        service.webView.loadUrl(url);
    }
}
