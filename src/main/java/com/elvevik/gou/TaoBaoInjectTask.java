/*
 * Deferred task that posts the page message for the stored URL to TaoBaoBuyActivity's WebView. It
 * skips the call when that WebView is null.
 */
package com.elvevik.gou;

class TaoBaoInjectTask implements Runnable {

    final TaoBaoBuyActivity activity;

    final String url;

    TaoBaoInjectTask(TaoBaoBuyActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (activity.webView != null) {
            activity.postPageMessage(activity.webView, url);
        }
    }
}
