package com.elvevik.gou;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Chrome client of GetTaobaoWebviewActiviy: a page's non-empty title becomes the screen's title. */
class WebChromeClientImpl extends WebChromeClient {

    final GetTaobaoWebviewActiviy activity;

    WebChromeClientImpl(GetTaobaoWebviewActiviy activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!TextUtils.isEmpty(title)) {
            activity.setTitleText(title);
        }
    }
}
