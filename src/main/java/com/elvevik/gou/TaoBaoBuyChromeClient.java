/*
 * Chrome callbacks for the buy page. They grant storage quota at double the page's estimate and
 * copy every non-empty page title into the activity's title text.
 */
package com.elvevik.gou;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

class TaoBaoBuyChromeClient extends WebChromeClient {

    final TaoBaoBuyActivity activity;

    TaoBaoBuyChromeClient(TaoBaoBuyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
        long currentQuota, long estimatedSize, long totalUsedQuota,
        WebStorage.QuotaUpdater quotaUpdater) {
        // A request estimating 3 MB is granted 6 MB. The current quota and the total used take no
        // part.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!TextUtils.isEmpty(title)) {
            activity.setTitleText(title);
        }
    }
}
