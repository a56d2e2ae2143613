/*
 * WebView download listener for TaoBaoBuyActivity that passes each download URL to DownloadHelper
 * with a null third argument. The user agent, disposition, MIME type and length are not used.
 */
package com.elvevik.gou;

import android.webkit.DownloadListener;

import com.elvevik.gou.helper.DownloadHelper;

class TaoBaoDownloadListener implements DownloadListener {

    final TaoBaoBuyActivity activity;

    TaoBaoDownloadListener(TaoBaoBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadHelper.startDownload(this.activity, url, null);
    }
}
