/*
 * Dialog base class that can be closed with a back swipe. Both content setters wrap the content in
 * a BackGestureView when isGestureEnabled returns true, which it always does here, and register
 * the dialog as its listener. Only back gestures are accepted, and they dismiss the dialog.
 */
package com.elvevik.gou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvevik.gou.R;
import com.elvevik.gou.view.BackGestureView;

public class BackGestureDialog extends Dialog implements BackGestureView.OnGestureActionListener{

    public BackGestureDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    public boolean canBack(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean canForward(MotionEvent ev) {
        // Returning false here means onGestureForward is never expected to do anything, which is
        // why it is empty.
        return false;
    }

    @Override
    public void onGestureBack() {
        dismiss();
    }

    @Override
    public void onGestureForward() {
    }
    
    @Override
    public void setContentView(int layoutResID) {
        if (isGestureEnabled()) {
            // The inflated layout fills the gesture view through -1, which is MATCH_PARENT for
            // both sides. The wrapper is then passed to the one-argument setContentView, which
            // this class does not override, so it is not wrapped again.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutResID, null);
            BackGestureView gestureView = new BackGestureView(getContext());
            gestureView.addView(contentView, new RelativeLayout.LayoutParams(-1, -1));
            setContentView(gestureView);
            gestureView.setGestureBackListener(this);
        } else {
            super.setContentView(layoutResID);    
        }
    }
    
    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        if (isGestureEnabled()) {
            BackGestureView gestureView = new BackGestureView(getContext());
            gestureView.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            // The caller's params size the gesture wrapper, and the original view fills that
            // wrapper.
            super.setContentView(gestureView, params);
            gestureView.setGestureBackListener(this);
        } else {
            super.setContentView(view, params);    
        }
    }
    
    @Override
    public void show() {
        // This runs on every show, so it replaces any window animation set earlier, including the
        // one a subclass sets in its constructor.
        getWindow().setWindowAnimations(R.style.mlg_dialogWindowAnim);
        super.show();
    }

}
