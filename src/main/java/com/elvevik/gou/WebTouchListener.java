package com.elvevik.gou;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener of GetTaobaoWebviewActiviy's web view. */
class WebTouchListener implements View.OnTouchListener {

    WebTouchListener(GetTaobaoWebviewActiviy activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A touched web view takes the focus, so the page's text fields get the keyboard; the
        // touch itself keeps its normal handling.
        view.requestFocus();
        return false;
    }
}
