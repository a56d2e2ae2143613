/*
 * Drives an AdvertiseActivity's web view through the activity's shared fields messageHandler,
 * progressView and loader. A page start shows the progress view and drops pending what-0 messages.
 * A page finish schedules a what-0 message carrying the URL, plus an AdvertiseLoadTask, both one
 * second later. Each resource request goes past the activity's loader, which may replace the
 * response. URLs that begin with the prefix tested in shouldOverrideUrlLoading go to the system as
 * a view intent and are not loaded in the page.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.taobao.TaobaoUtil;
import com.elvevik.gou.intercept.InterceptResult;

import java.io.ByteArrayInputStream;

class AdvertiseWebViewClient extends WebViewClient {

    final AdvertiseActivity activity;

    AdvertiseWebViewClient(AdvertiseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The message carries the finished URL. onPageStarted removes pending what-0 messages, so
        // a new page that starts within the second can drop this one.
        Message msg = activity.messageHandler.obtainMessage(0);
        msg.obj = url;
        activity.messageHandler.sendMessageDelayed(msg, 1000);
        final String html = url;
        activity.messageHandler.postDelayed(new AdvertiseLoadTask(this, view, html), 1000);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        BaseActivity.log.verbose("taobao buy，url：" + url);
        activity.progressView.setVisibility(View.VISIBLE);
        activity.messageHandler.removeMessages(0);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        BaseActivity.log.error("request url error，url：" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        BaseActivity.log.debug("start url：" + url);
        // shouldInterceptRequest is called off the main thread, so the ItemLoadTask for this URL
        // is sent to the main thread; it runs for every request, including data: URLs.
        AppUtils.runOnMainThread(new ItemLoadTask(this, url));
        WebResourceResponse defaultResp;
        // data: URLs skip the loader and get the default response after a 10 ms pause; an
        // interrupted sleep is ignored.
        if (url != null && url.startsWith("data:")) {
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
            defaultResp = super.shouldInterceptRequest(view, url);
        } else {
            final InterceptResult result = activity.loader.intercept(view.getContext(), url);
            // A null result or empty content means the loader does not handle this URL, so WebView
            // loads it normally.
            if (result == null || TextUtils.isEmpty(result.getContent())) {
                defaultResp = super.shouldInterceptRequest(view, url);
            } else {
                BaseActivity.log.debug("filter url：" + url);
                // Type 0 serves the loader's content directly as a UTF-8 body with its content
                // type. Type 1 answers with an empty response and posts a WebViewLoadDelayTask to
                // act on the result. Any other type falls back to the default.
                if (result.getType() == 0) {
                    defaultResp = new WebResourceResponse(result.getContentTypeOrDefault(), "UTF-8", new ByteArrayInputStream(result.getContent().getBytes()));
                } else if (result.getType() == 1) {
                    activity.messageHandler.post(new WebViewLoadDelayTask(this, view, result));
                    defaultResp = new WebResourceResponse(null, null, null);
                } else {
                    defaultResp = super.shouldInterceptRequest(view, url);
                }
            }
        }
        return defaultResp;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test and the log use the converted URL. Returning true stops the WebView from
        // loading it; false lets the WebView load it itself.
        url = TaobaoUtil.covertUrl(url);
        BaseActivity.log.debug("start url:" + url);
        boolean ret = false;
        if (url.startsWith("meiligou")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            view.getContext().startActivity(intent);
            ret = true;
        }
        return ret;
    }
}
