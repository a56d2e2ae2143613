/*
 * Copies each page title into the help-buy activity's title text, skipping only the "找不到网页" title.
 */
package com.elvevik.gou;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpBuyChromeClient extends WebChromeClient {

    final HelpBuyActivity activity;

    HelpBuyChromeClient(HelpBuyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // There is no empty check here, so an empty or null title also reaches setTitleText.
        if (!"找不到网页".equals(title)) {
            activity.setTitleText(title);
        }
    }

}
