/*
 * Sends each download started in the buy page's web view to DownloadHelper with the fragment's
 * activity and the URL, ignoring user agent, disposition, type and length.
 */
package com.elvevik.gou.fragment;

import android.webkit.DownloadListener;

import com.elvevik.gou.helper.DownloadHelper;

class TaoBaoBuyDownloadListener implements DownloadListener {
	final TaoBaoBuyFragment fragment;

	TaoBaoBuyDownloadListener(TaoBaoBuyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
								String mimetype, long contentLength) {
		DownloadHelper.startDownload(fragment.getActivity(), url, null);
	}
}
