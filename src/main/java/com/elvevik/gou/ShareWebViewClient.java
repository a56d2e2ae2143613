/*
 * Web client for ShareActivity that keeps every navigation inside the same WebView and reacts to
 * marker pages found by URL substring. The success page closes the share. The fail page restarts
 * authorization with the login's platform id and an optional content parameter. The error page
 * shows the share error. Load errors both reveal the WebView and show the error. Every page start
 * ends by showing the loading indicator.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;
import android.os.Messenger;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.auth.AccountHelper;

import java.util.HashMap;
import java.util.Map;

class ShareWebViewClient extends WebViewClient {

    final ShareActivity activity;

    ShareWebViewClient(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link in this WebView instead of
        // letting the system pick a handler.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.activity.showWebView();
        this.activity.showShareError();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        String content = null;
        // The markers are tested in order, so a URL holding more than one is handled only by the
        // first match.
        if (!TextUtils.isEmpty(url) && url.contains(ShareActivity.successPage)) {
            this.activity.closeShare();
            ShareActivity.logger.debug("share success");
        } else if (!TextUtils.isEmpty(url) && url.contains(ShareActivity.failPage)) {
            int index = url.indexOf(ShareActivity.failPage + "?");
            if (index > -1) {
                // The query is split on & and each pair on =. Pairs without a value, such as
                // "content=", are dropped, so content stays null unless a non-empty content value
                // is present.
                String[] kv = url.substring(index + 8, url.length()).split("\\&");
                Map<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < kv.length; i++) {
                    String[] vals = kv[i].split("\\=");
                    if (vals.length > 1) {
                        params.put(vals[0], vals[1]);
                    }
                }
                content = (String) params.get("content");
            }
            // Authorization results come back to the activity's shareHandler through this
            // Messenger.
            Messenger messenger = new Messenger(this.activity.shareHandler);

            AccountHelper.startAuthorityWithData(
                this.activity,
                this.activity.loginInfo.getPlatformId(),
                messenger,
                content);
            ShareActivity.logger.error("session is expried\uff0cplease login again\uff1a" + url);
        } else if (!TextUtils.isEmpty(url) && url.contains(ShareActivity.errorPage)) {
            this.activity.showShareError();
            ShareActivity.logger.error("share error\uff0curl\uff1a[" + url + "]");
        }
        super.onPageStarted(webView, url, icon);
        this.activity.showLoading();
    }
}
