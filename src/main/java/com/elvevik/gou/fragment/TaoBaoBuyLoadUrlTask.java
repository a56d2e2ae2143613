/*
 * Delayed check run after a page starts loading: posts the page data for the URL through the
 * fragment, but only while toUser is empty and the view exists.
 */
package com.elvevik.gou.fragment;

import android.text.TextUtils;
import android.webkit.WebView;

class TaoBaoBuyLoadUrlTask implements Runnable {
	final TaoBaoBuyWebViewClient client;
	final WebView view;
	final String url;

	TaoBaoBuyLoadUrlTask(TaoBaoBuyWebViewClient client, WebView view, String url) {
		this.client = client;
		this.view = view;
		this.url = url;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(client.fragment.toUser) && view != null) {
			client.fragment.postPageData(view, url);
		}
	}
}
