/*
 * Grows the page's Web SQL storage quota on demand and forwards page titles to the advertise
 * activity's title bar. Titles are only shown when the launching intent carries no "title" extra.
 */
package com.elvevik.gou;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

class AdvertiseChromeClient extends WebChromeClient {

    final AdvertiseActivity activity;

    AdvertiseChromeClient(AdvertiseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
        long currentQuota, long estimatedSize, long totalUsedQuota,
        WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size the page asked for; an estimate of 5 MB gets a 10 MB
        // quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!TextUtils.isEmpty(title)) {
            String tempTitle = activity.getIntent().getStringExtra("title");
            // A title is shown only if it is not the "找不到网页" title, contains no "淘宝网", and the
            // intent has no non-empty "title" extra.
            if (!"找不到网页".equals(title) && title.indexOf("淘宝网") < 0
                && TextUtils.isEmpty(tempTitle)) {
                activity.showTitle(title);
            }
        }
    }
}
