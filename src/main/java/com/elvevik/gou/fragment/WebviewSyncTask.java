/*
 * Delayed task that hands the finished web view and its URL to the fragment's loadTab;
 * WebviewPageClient posts it one second after page finish.
 */
package com.elvevik.gou.fragment;

import android.webkit.WebView;

class WebviewSyncTask implements Runnable {
	final WebviewPageClient client;
	final WebView view;
	final String url;

	WebviewSyncTask(WebviewPageClient client, WebView view, String url) {
		this.client = client;
		this.view = view;
		this.url = url;
	}

	@Override
	public void run() {
		client.fragment.loadTab(view, url);
	}
}
