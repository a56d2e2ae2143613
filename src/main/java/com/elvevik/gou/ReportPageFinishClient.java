/*
 * WebView client for the reporting service. For each finished page it schedules the service's
 * callJs on the main thread five seconds later through DelayedPageRunnable, capturing that page's
 * view and URL.
 */
package com.elvevik.gou;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.helper.AppUtils;

class ReportPageFinishClient extends WebViewClient {

    final ReportTaobaoDataService service;

    ReportPageFinishClient(ReportTaobaoDataService service) {
        this.service = service;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppUtils.runOnMainThreadDelayed(new DelayedPageRunnable(this, view, url), 5000);
        super.onPageFinished(view, url);
    }
}
