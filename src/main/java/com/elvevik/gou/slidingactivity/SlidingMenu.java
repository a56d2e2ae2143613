package com.elvevik.gou.slidingactivity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's two layers: the content lies above the menu and slides right to uncover it,
 * leaving behindOffset pixels of the content in view. Touch mode 1 lets a swipe anywhere on the
 * content open the menu, 2 lets none; an open menu always closes on a tap or swipe.
 */
public class SlidingMenu extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {

    private final FrameLayout behind;
    private final FrameLayout above;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final int touchSlop;
    private final int[] location = new int[2];

    private int behindOffset;
    private float fadeDegree;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int touchMode = 1;
    private boolean menuShowing;
    private boolean dragging;
    private boolean ignored;
    private float downX;
    private float downY;
    private float lastX;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    /**
     * Touches that start on this view never drag the menu.
     */
    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(getMenuWidth(), true);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        slideTo(0, animate);
    }

    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu();
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate || getWidth() == 0) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
        animator.setDuration(250);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Float) animation.getAnimatedValue());
    }

    private void setOffset(float offset) {
        above.setTranslationX(offset);
        behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(0, 0, r - l, b - t);
        if (changed && (animator == null || !animator.isRunning())) {
            setOffset(menuShowing ? getMenuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int edge = (int) above.getTranslationX();
        if (edge <= 0) {
            return;
        }
        // The menu darkens by fadeDegree as the content covers it.
        float covered = 1f - edge / (float) Math.max(1, getMenuWidth());
        int alpha = (int) (255 * fadeDegree * Math.max(0f, covered));
        if (alpha > 0) {
            canvas.save();
            canvas.clipRect(0, 0, edge, getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // With the menu open, the visible strip of the content takes the touch itself.
                return menuShowing && ev.getX() >= above.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    float offset = above.getTranslationX() + ev.getX() - lastX;
                    setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && above.getTranslationX() > getMenuWidth() / 2) {
                    showMenu();
                } else if (dragging || menuShowing) {
                    showContent(true);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
        ignored = isOnIgnoredView(ev.getRawX(), ev.getRawY());
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
            return false;
        }
        dragging = menuShowing || (touchMode == 1 && dx > 0 && !ignored);
        lastX = ev.getX();
        return dragging;
    }

    private boolean isOnIgnoredView(float rawX, float rawY) {
        for (View view : ignoredViews) {
            view.getLocationOnScreen(location);
            if (view.isShown() && rawX >= location[0] && rawX < location[0] + view.getWidth()
                    && rawY >= location[1] && rawY < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.menuShowing = menuShowing;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        menuShowing = saved.menuShowing;
    }

    /**
     * Whether the menu was open, kept across a restart of the activity.
     */
    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        boolean menuShowing;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            menuShowing = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(menuShowing ? 1 : 0);
        }
    }
}
