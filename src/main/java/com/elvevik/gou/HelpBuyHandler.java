/*
 * Hides the help-buy progress view when message 0 arrives. The web client sends it one second
 * after a page finishes and removes it when a new page starts.
 */
package com.elvevik.gou;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HelpBuyHandler extends Handler {

    final HelpBuyActivity activity;

    HelpBuyHandler(HelpBuyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            activity.progressView.setVisibility(View.INVISIBLE);
            break;
        }
    }
}
