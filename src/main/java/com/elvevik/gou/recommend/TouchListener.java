package com.elvevik.gou.recommend;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch gives the web view the focus (for its text fields) and is then handled as usual.
 */
class TouchListener implements View.OnTouchListener {
    final RecWebViewFragment fragment;

    TouchListener(RecWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.webView != null) {
            v.requestFocus();
        }
        return false;
    }
}
