/*
 * Shows the progress view while a help-buy page loads and hides it through message 0 one second
 * after the page finishes. Jump parameters delivered to onResult go to
 * HelpBuyActivity.handleJumpParams.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

class HelpBuyWebClient extends HrefWebViewClient {

    final HelpBuyActivity activity;

    HelpBuyWebClient(HelpBuyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int state, String msg, Object data) {
        HelpBuyActivity.handleJumpParams(activity, (JumpParams) data);
    }

    @Override
    public void onPageFinished(WebView wview, String url) {
        super.onPageFinished(wview, url);
        activity.messageHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressView.setVisibility(View.VISIBLE);
        // Dropping a pending hide stops an earlier page's timer from hiding the bar while this new
        // page is still loading.
        activity.messageHandler.removeMessages(0);
        super.onPageStarted(view, url, favicon);
    }
}
