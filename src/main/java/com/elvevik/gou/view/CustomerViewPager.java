/*
 * A ViewPager that will not take a touch starting inside any registered view, so those views can
 * handle their own horizontal drags. Views are added with addIntereptView and checked in order on
 * every intercept call; other touches get the normal paging behaviour.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomerViewPager extends ViewPager {
    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<View> mInterceptViewList = new ArrayList<View>();

    public void addIntereptView(View v) {
        // Entries are never removed; duplicates and nulls are kept, and nulls are skipped during
        // the check.
        mInterceptViewList.add(v);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (int i = 0; i < mInterceptViewList.size(); i++) {
            View interceptView = mInterceptViewList.get(i);
            if (interceptView != null) {
                try {
                    Rect rect = new Rect();
                    interceptView.getHitRect(rect);
                    // A hit returns false right away, handing the event to the child; an exception
                    // while checking a view just moves on to the next one.
                    if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                        return false;
                    }
                } catch (Exception e) {
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
