/*
 * Hands every download a page starts to DownloadHelper.startDownload with the activity and URL.
 * The user agent, content disposition, MIME type and length are not passed on.
 */
package com.elvevik.gou;

import android.webkit.DownloadListener;

import com.elvevik.gou.helper.DownloadHelper;

class WebViewDownloadListener implements DownloadListener {

    final WebViewActivity activity;

    WebViewDownloadListener(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
        String mimetype, long contentLength) {
        DownloadHelper.startDownload(activity, url, null);
    }

}
