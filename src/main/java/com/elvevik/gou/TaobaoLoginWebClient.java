/*
 * Shows the progress view while a login page loads and hides it through message 0 one second after
 * the page finishes. When a URL containing "login.m.taobao.com/welcome.htm" finishes, the URL and
 * the body HTML go to the page's window.handler.transferData. One second later FinishLoginTask
 * closes the screen with RESULT_OK. Jump parameters from onResult go to the activity's
 * handleCallback.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.elvevik.gou.helper.AppUtils;

class TaobaoLoginWebClient extends HrefWebViewClient {

    final TaobaoLoginActivity activity;

    TaobaoLoginWebClient(TaobaoLoginActivity activity) {
        super();
        this.activity = activity;
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || "/:.-_?=&,".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a javascript: URL that passes the escaped URL and document.body.innerHTML to
     * window.handler.transferData. A null view skips the load, and exceptions from loading are
     * swallowed.
     */
    private void handleInternalLink(WebView view, String url) {
        try {
            if (view != null) {
                view.loadUrl("javascript:window.handler.transferData('" + escapeJsString(url)
                    + "',document.body.innerHTML);");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(int state, String msg, Object data) {
        activity.handleCallback((JumpParams) data);
    }

    @Override
    public void onPageFinished(WebView wview, String url) {
        super.onPageFinished(wview, url);
        activity.handler13.sendEmptyMessageDelayed(0, 1000);
        if (url.indexOf("login.m.taobao.com/welcome.htm") > 0) {
            handleInternalLink(wview, url);
            AppUtils.runOnMainThreadDelayed(new FinishLoginTask(this), 1000);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadProgress.setVisibility(View.VISIBLE);
        activity.handler13.removeMessages(0);
        super.onPageStarted(view, url, favicon);
    }
}
