/*
 * Chrome client that switches the fragment to its content state once the page reports progress
 * 100; lower values change nothing.
 */
package com.elvevik.gou.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebviewChromeClient extends WebChromeClient {
	final WebviewFragment fragment;

	WebviewChromeClient(WebviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100) {
			fragment.showContentState();
		}
	}
}
