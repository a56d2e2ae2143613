/*
 * Page client that, one second after a page finishes, has WebviewSyncTask call the fragment's
 * loadTab with the finished view and URL.
 */
package com.elvevik.gou.fragment;

import android.os.Handler;
import android.webkit.WebView;

import com.elvevik.gou.HrefWebViewClient;

class WebviewPageClient extends HrefWebViewClient {
	final WebviewFragment fragment;

	WebviewPageClient(WebviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Handler handler = new Handler();
		handler.postDelayed(new WebviewSyncTask(this, view, url), 1000);
	}
}
