/*
 * Deferred task that hands a finished page's WebView and URL to the reporting service's callJs.
 * ReportPageFinishClient posts it five seconds after the page finishes.
 */
package com.elvevik.gou;

import android.webkit.WebView;

class DelayedPageRunnable implements Runnable {

    final ReportPageFinishClient parent;

    final WebView view;

    final String url;

    DelayedPageRunnable(ReportPageFinishClient parent, WebView view, String url) {
        this.parent = parent;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        this.parent.service.callJs(view, url);
    }
}
