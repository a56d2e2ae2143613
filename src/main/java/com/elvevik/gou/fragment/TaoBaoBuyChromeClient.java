/*
 * Chrome client for the buy page's web view; its progress override only defers to the default
 * WebChromeClient behaviour.
 */
package com.elvevik.gou.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TaoBaoBuyChromeClient extends WebChromeClient {
	final TaoBaoBuyFragment fragment;

	TaoBaoBuyChromeClient(TaoBaoBuyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
