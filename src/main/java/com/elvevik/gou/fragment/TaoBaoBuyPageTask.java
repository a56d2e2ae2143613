/*
 * Posts page data for the URL through the fragment when run, but only if the fragment's toUser is
 * empty and the web view is not null.
 */
package com.elvevik.gou.fragment;

import android.text.TextUtils;
import android.webkit.WebView;

class TaoBaoBuyPageTask implements Runnable {
	final TaoBaoBuyFragment fragment;
	final WebView view;
	final String url;

	TaoBaoBuyPageTask(TaoBaoBuyFragment fragment, WebView view, String url) {
		this.fragment = fragment;
		this.view = view;
		this.url = url;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(fragment.toUser) && view != null) {
			fragment.postPageData(view, url);
		}
	}
}
