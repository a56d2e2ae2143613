/*
 * Moves input focus to the touched view whenever the authority activity has a web view.
 */
package com.elvevik.gou;

import android.view.MotionEvent;
import android.view.View;

class AuthorityTouchListener implements View.OnTouchListener {

    final AuthorityActivity activity;

    AuthorityTouchListener(AuthorityActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (activity.webView != null) {
            view.requestFocus();
        }
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false;
    }

}
