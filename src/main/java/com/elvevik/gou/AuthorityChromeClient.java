/*
 * Reveals the authority activity's web view once page loading reports completion.
 */
package com.elvevik.gou;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AuthorityChromeClient extends WebChromeClient {

    final AuthorityActivity activity;

    AuthorityChromeClient(AuthorityActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress runs from 0 to 100, so only the final report of 100 calls showWebView.
        if (newProgress == 100) {
            activity.showWebView();
        }
    }
}
