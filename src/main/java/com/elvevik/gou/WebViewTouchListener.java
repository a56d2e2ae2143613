/*
 * Moves input focus to the touched view whenever the web view activity has a web view.
 */
package com.elvevik.gou;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

    final WebViewActivity activity;

    WebViewTouchListener(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (activity.webView != null) {
            view.requestFocus();
        }
        // Returning false leaves the touch unconsumed, so the view still processes it as usual.
        return false;
    }

}
