/*
 * Drives the authorization web flow by watching each started page for three things: the login
 * callback prefix, a "success.html" page and an "error.html" page. The activity gets a login
 * loading screen for the first, the decoded callback URL for the second, and a cancelled login for
 * the third. Load errors and SSL errors both reveal the web view, and load errors also cancel the
 * login. Every link is loaded in the same web view.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AuthorityWebClient extends WebViewClient {

    final AuthorityActivity activity;

    AuthorityWebClient(AuthorityActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AuthorityActivity.logger.debug("authority activity onPageStarted url：" + url);
        // Without loginInfo there is no callback prefix to test. A match at index 8 counts, and a
        // match at index 10 or later does not.
        if (activity.loginInfo != null) {
            String prefix = activity.loginInfo.getCallbackUrl(activity);
            // the callback prefix only counts near the start of the url
            if (url.indexOf(prefix) >= 0 && url.indexOf(prefix) < 10) {
                activity.showLoadingForLogin();
            }
        }

        // indexOf > 0 needs the marker after the first character. Loading stops and the view is
        // cleared before the URL is percent-decoded and handed to handleCallback.
        if (!TextUtils.isEmpty(url) && url.indexOf("success.html") > 0) {
            view.stopLoading();
            view.clearView();
            url = Uri.decode(url);
            activity.handleCallback(url);
        }
        // This check is independent of the success branch and sees the already decoded URL, so a
        // URL holding both markers triggers both handleCallback and cancelLogin.
        if (!TextUtils.isEmpty(url) && url.indexOf("error.html") > 0) {
            activity.cancelLogin();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.showWebView();
        activity.cancelLogin();
        AuthorityActivity.logger.error("onReceivedError description：" + description + " url:"
            + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load of the page with the certificate error, and the web view is
        // revealed anyway.
        handler.cancel();
        activity.showWebView();
        AuthorityActivity.logger.error("onReceivedSslError error：" + error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
