package com.elvevik.gou.recommend;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in RecWebViewFragment's loading view.
 */
class ChromeClient extends WebChromeClient {
    final RecWebViewFragment fragment;

    ChromeClient(RecWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        if (progress < 100) {
            fragment.loadingView.showLoading(progress + "%");
        }
    }
}
