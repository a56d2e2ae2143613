/*
 * Touch listener that gives focus to the touched view while the activity has a WebView. It returns
 * false, so the event still reaches normal handling.
 */
package com.elvevik.gou;

import android.view.MotionEvent;
import android.view.View;

class TaoBaoTouchListener implements View.OnTouchListener {

    final TaoBaoBuyActivity activity;

    TaoBaoTouchListener(TaoBaoBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.webView != null) {
            v.requestFocus();
        }
        return false;
    }
}
