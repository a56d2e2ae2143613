/*
 * Deferred task that, for the stored URL, first transfers data to TaoBaoBuyActivity's WebView and
 * then injects the tab script.
 */
package com.elvevik.gou;

class TaoBaoRefreshTask implements Runnable {

    final TaoBaoBuyActivity activity;

    final String url;

    TaoBaoRefreshTask (TaoBaoBuyActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.transferDataToPage(activity.webView, url);
        activity.injectTabScript(activity.webView, url);
    }
}
