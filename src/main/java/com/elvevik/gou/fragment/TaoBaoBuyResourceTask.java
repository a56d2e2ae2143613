/*
 * Main-thread step for intercept results of type 1: loads the result's content as a URL, since
 * WebView calls belong on the UI thread.
 */
package com.elvevik.gou.fragment;

import android.webkit.WebView;

import com.elvevik.gou.intercept.InterceptResult;

class TaoBaoBuyResourceTask implements Runnable {
	final TaoBaoBuyWebViewClient client;
	final WebView view;
	final InterceptResult result;

	TaoBaoBuyResourceTask(TaoBaoBuyWebViewClient client, WebView view, InterceptResult result) {
		this.client = client;
		this.view = view;
		this.result = result;
	}

	@Override
	public void run() {
		view.loadUrl(result.getContent());
	}
}
