/*
 * Wraps the layout from getLayoutResId in a BackGestureView that reports gestures to this
 * fragment, unless isGestureEnabled returns false, in which case the layout is returned bare. By
 * default backward gestures are allowed and forward ones refused, and both callbacks do nothing
 * until a subclass overrides them.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvevik.gou.view.BackGestureView;

/**
 * 支持返回手势的Fragment
 */
public abstract class GestureFragment extends BaseFragment implements
        BackGestureView.OnGestureActionListener {

    public abstract int getLayoutResId();

    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflate.inflate(getLayoutResId(), container, false);
        if (isGestureEnabled()) {
            BackGestureView gesture = new BackGestureView(inflate.getContext());

            // The layout fills the gesture view in both directions.
            gesture.addView(root, new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
            gesture.setGestureBackListener(this);
            return gesture;
        }
        return root;
    }

    @Override
    public boolean canBack(MotionEvent ev) {
        return true;
    }

    @Override
    public void onGestureBack() {

    }

    @Override
    public boolean canForward(MotionEvent ev) {
        return false;
    }

    @Override
    public void onGestureForward() {

    }

}
