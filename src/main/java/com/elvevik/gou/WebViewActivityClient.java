/*
 * Web client for the general web view screen. A starting page shows the progress view and cancels
 * any pending message 0. A finished page posts message 0 with its URL five seconds later, and one
 * second later runs handleInternalLink, plus transferData while no Taobao nick is stored. Jump
 * parameters delivered to onResult go to the activity's startRequest.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;

class WebViewActivityClient extends HrefWebViewClient {

    final WebViewActivity activity;

    WebViewActivityClient(WebViewActivity activity) {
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

    void handleInternalLink(WebView wview, final String url) {
        // The script comes from preferences under "local_js". A missing or empty value, or a null
        // view, skips both loads.
        String js = PreferenceStore.getString("local_js", "");
        try {
            if (!TextUtils.isEmpty(js) && wview != null) {
                // The stored script is loaded before the javascript: URL that calls
                // maslino_call_tab with the escaped page URL.
                wview.loadUrl("javascript: " + js);
                wview.loadUrl("javascript: maslino_call_tab('" + escapeJsString(url) + "')");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands the escaped URL and document.body.innerHTML to the page's window.handler.transferData.
     * Exceptions from loading are swallowed.
     */
    final void transferData(WebView view, String url) {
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
        activity.startRequest((JumpParams) data);
    }

    @Override
    public void onPageFinished(WebView wview, String url) {
        super.onPageFinished(wview, url);
        // Message 0 carries the URL and fires five seconds after the page finishes, unless a new
        // page starts first and removes it.
        Message msg = activity.messageHandler.obtainMessage(0);
        msg.obj = url;
        activity.messageHandler.sendMessageDelayed(msg, 5000);

        // Page data is transferred only while AccountHelper reports no Taobao nick. Once a nick is
        // stored, only the link handling below runs.
        if (TextUtils.isEmpty(AccountHelper.getTaobaoNick())) {
            AppUtils.runOnMainThreadDelayed(new PageFinishedTask(this, wview, url), 1000);
        }

        // Posted on the activity's handler rather than through AppUtils. Both delayed tasks run
        // about one second after the page finished.
        activity.messageHandler.postDelayed(new PageFinishedDelayTask(this, wview, url), 1000);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadProgressView.setVisibility(View.VISIBLE);
        activity.messageHandler.removeMessages(0);
        super.onPageStarted(view, url, favicon);
    }
}
