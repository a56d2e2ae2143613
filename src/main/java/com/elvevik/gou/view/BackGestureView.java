/*
 * Turns a horizontal swipe over any child into a back or forward action, as allowed by an attached
 * listener. dispatchTouchEvent records where each touch starts; onInterceptTouchEvent measures
 * later movement against that point and takes over a mostly horizontal swipe by feeding a
 * synthetic down event to onTouchEvent. From then on every event goes through the GestureDetector,
 * whose onFling picks back or forward once the fling spans a quarter of the screen width. The
 * listener must be set with setGestureBackListener; without it touches pass through unchanged.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvevik.gou.helper.AppUtils;

public class BackGestureView extends RelativeLayout {
    /**
     * Share of the screen width a fling must cover to count, e.g. 270 px on a 1080 px wide screen.
     */
    private static final float RATE = 0.25f;
    private Point mLastPosition = new Point();
    private GestureDetector mGestureDetector;
    private GestureHandler mGestureListener = new GestureHandler();
    private OnGestureActionListener mGestureActionListener;
    private int viewPagerTouchSlop;

    public BackGestureView(Context context) {
        super(context);
        // The paging slop sets the intercept threshold; a third of it is used, e.g. 24 px gives 8
        // px after integer division.
        viewPagerTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start point is kept, so xdiff and ydiff in onInterceptTouchEvent are always
        // measured from where the finger first went down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastPosition.y = (int) ev.getY();
            mLastPosition.x = (int) ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onGestureBack() {
        if (mGestureActionListener != null) {
            mGestureActionListener.onGestureBack();
        }
    }

    public void onGestureForward() {
        if (mGestureActionListener != null) {
            mGestureActionListener.onGestureForward();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean enable = true;
        // With no listener, or when neither direction is allowed for this event, the normal
        // ViewGroup rule decides and children keep the touch.
        if (mGestureActionListener == null ||
                (!mGestureActionListener.canBack(ev) && !mGestureActionListener.canForward(ev))) {
            enable = super.onInterceptTouchEvent(ev);
        } else {
            float xdiff = ev.getX() - mLastPosition.x;
            float ydiff = ev.getY() - mLastPosition.y;
            // A horizontal swipe is taken over: a synthetic down event starts the gesture detector
            if (xdiff > Math.abs(ydiff) && xdiff > viewPagerTouchSlop / 3 && mGestureActionListener.canBack(ev)) {
                // The real down event already went to a child, so the detector has no start event;
                // this copy, placed at the point where the swipe is taken over, becomes the first
                // event that onFling later compares against.
                MotionEvent newEvent = MotionEvent.obtain(ev);
                newEvent.setAction(MotionEvent.ACTION_DOWN);
                onTouchEvent(newEvent);
                newEvent.recycle();
            } else if (Math.abs(xdiff) > Math.abs(ydiff) && Math.abs(xdiff) > viewPagerTouchSlop / 3 && mGestureActionListener.canForward(ev)) {
                MotionEvent newEvent = MotionEvent.obtain(ev);
                newEvent.setAction(MotionEvent.ACTION_DOWN);
                onTouchEvent(newEvent);
                newEvent.recycle();
            } else {
                enable = super.onInterceptTouchEvent(ev);
            }
        }
        // Stays true after either takeover branch, which makes the framework send the rest of the
        // swipe to onTouchEvent.
        return enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true regardless of the detector's result keeps the move and up events coming
        // to this view, so the fling can be detected.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    public void setGestureBackListener(OnGestureActionListener listener) {
        this.mGestureActionListener = listener;
    }

    private class GestureHandler implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }


        @Override
        public boolean onFling(MotionEvent motionEventBefore, MotionEvent motionEventAfter, float v, float v1) {
            boolean consume = true;
            // Example: on a 1080 px screen validDistance is 270, so a fling from x=100 to x=400
            // (300 px to the right) triggers back, and one from 400 to 100 triggers forward.
            int validDistance = (int) (AppUtils.getScreenWidth(AppUtils.getAppContext()) * RATE);
            if (motionEventBefore == null || motionEventAfter == null) {
                consume = false;
            } else if (motionEventAfter.getX() - motionEventBefore.getX() > validDistance) {
                onGestureBack();
            } else if (motionEventBefore.getX() - motionEventAfter.getX() > validDistance) {
                onGestureForward();
            } else {
                consume = false;
            }
            return consume;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    }

    public interface OnGestureActionListener {
        boolean canBack(MotionEvent originalEvent);

        boolean canForward(MotionEvent originalEvent);

        void onGestureBack();

        void onGestureForward();
    }
}
