/*
 * Web view client for the buy page that ties page events to the fragment. Page start schedules a
 * delayed page-data post and records a report action; page finish and load errors call
 * loadWithHostMapping, and finish also notifies an optional Messenger from the fragment arguments.
 * Each non-data request goes through the fragment's sessionHelper, whose result is either served
 * as the response body or loaded as a URL on the main thread.
 */
package com.elvevik.gou.fragment;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elvevik.gou.HrefWebViewClient;
import com.elvevik.gou.intercept.InterceptResult;
import com.elvevik.gou.report.ReportModels;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.helper.AppUtils;

import java.io.ByteArrayInputStream;

class TaoBaoBuyWebViewClient extends HrefWebViewClient {
	final TaoBaoBuyFragment fragment;

	TaoBaoBuyWebViewClient(TaoBaoBuyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onJumpStart() {
		// Ends the hosting activity when the base client signals a jump start.
		fragment.getActivity().finish();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.loadWithHostMapping(view, url);
		fragment.loadDelayed(view, url);
		try {
			// The Messenger is optional; any failure reading the arguments or sending the message
			// is swallowed so page completion continues.
			Messenger handler = fragment.getArguments().getParcelable("handler");
			if (handler != null) {
				android.os.Message msg = new android.os.Message();
				msg.what = 10000;
				handler.send(msg);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		BaseFragment.LOG.verbose("taobao buy\uFF0Curl\uFF1A" + url);
		// Runs 3000 ms later on the main thread, and TaoBaoBuyLoadUrlTask rechecks toUser at that
		// time.
		AppUtils.runOnMainThreadDelayed(new TaoBaoBuyLoadUrlTask(this, view, url), 3000);
		super.onPageStarted(view, url, favicon);
		ReportManager.recordAction(view.getContext(),
				new ReportModels.ActionLog("HREF", "WAP", url, ""));
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		fragment.loadWithHostMapping(view, failingUrl);
		BaseFragment.LOG.error("request url error\uFF0Curl\uFF1A" + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// data: URLs skip interception and get the default handling after a 10 ms pause; an
		// interrupted sleep is ignored.
		if (url != null && url.startsWith("data:")) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			return super.shouldInterceptRequest(view, url);
		}
		InterceptResult result = fragment.sessionHelper.intercept(view.getContext(), url);
		if (result != null && !TextUtils.isEmpty(result.getContent())) {
			// type 0: serve the content directly; type 1: load the content as a url on the main thread
			if (result.getType() == 0) {
				return new WebResourceResponse(result.getMimeType(), "UTF-8",
						new ByteArrayInputStream(result.getContent().getBytes()));
			} else if (result.getType() == 1) {
				fragment.handler.post(new TaoBaoBuyResourceTask(this, view, result));
				// Returns a response with null type, encoding and stream for this request, while
				// the posted task loads the content as a URL instead.
				return new WebResourceResponse(null, null, null);
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		} else {
			return super.shouldInterceptRequest(view, url);
		}
	}
}
