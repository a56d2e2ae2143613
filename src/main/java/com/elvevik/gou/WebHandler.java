package com.elvevik.gou;

import android.os.Handler;
import android.os.Message;

/**
 * Handler of GetTaobaoWebviewActiviy. Message 0, sent a second after a page finishes, asks the
 * page for its HTML through the JS bridge ("handler"), which keeps the Taobao nickname shown there.
 */
class WebHandler extends Handler {

    final GetTaobaoWebviewActiviy activity;

    WebHandler(GetTaobaoWebviewActiviy activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && !activity.isFinishing()) {
            activity.webView.loadUrl("javascript:window.handler.transferData(document.URL,document.body.innerHTML);");
        }
    }
}
