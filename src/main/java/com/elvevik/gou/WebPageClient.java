package com.elvevik.gou;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page client of GetTaobaoWebviewActiviy. Links go through HrefWebViewClient; a finished page is
 * read by the JS bridge a second later (WebHandler), and a page that fails to load is loaded again
 * through the activity's host mapping.
 */
class WebPageClient extends HrefWebViewClient {

    final GetTaobaoWebviewActiviy activity;

    WebPageClient(GetTaobaoWebviewActiviy activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.webHandler.removeMessages(0);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        GetTaobaoWebviewActiviy.access$100(activity, view, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
