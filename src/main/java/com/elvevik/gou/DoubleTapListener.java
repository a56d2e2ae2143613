package com.elvevik.gou;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A single tap closes the image viewer unless the page scrolled just before it; double taps are
 * left to the WebView's own zoom.
 */
class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    /** A tap within this many ms of the last scroll ends a fling rather than asking to close. */
    private static final long SCROLL_QUIET_MS = 500;

    final BabyDetailImageWebviewActivity activity;

    DoubleTapListener(BabyDetailImageWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (System.currentTimeMillis() - activity.lastScrollTime > SCROLL_QUIET_MS) {
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
