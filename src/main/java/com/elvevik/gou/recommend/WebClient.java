package com.elvevik.gou.recommend;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loading view while a page of RecWebViewFragment loads; its handler hides it once the
 * page has finished.
 */
class WebClient extends WebViewClient {
    final RecWebViewFragment fragment;

    WebClient(RecWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.handler.removeMessages(0);
        fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.loadingView.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.handler.sendEmptyMessage(0);
    }
}
