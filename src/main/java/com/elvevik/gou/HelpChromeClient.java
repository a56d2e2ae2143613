/*
 * Shows each non-empty page title in the web view activity. The title "示例商城充值" is replaced by
 * "演示商店充值" first.
 */
package com.elvevik.gou;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    HelpChromeClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!TextUtils.isEmpty(title)) {
            String tempTitle = activity.getIntent().getStringExtra("title");
            if ("示例商城充值".equals(title)) {
                title = "演示商店充值";
            }
            // A title is suppressed only when it is "找不到网页" and the intent also carries a
            // non-empty "title" extra. A not-found page with no such extra still shows its title.
            if (!"找不到网页".equals(title) || TextUtils.isEmpty(tempTitle)) {
                activity.showTitle(title);
            }
        }
    }
}
