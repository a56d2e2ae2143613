package com.elvevik.gou.slidingactivity;

import android.os.Bundle;
import android.view.View;

import com.elvevik.gou.BaseActivity;
import com.elvevik.gou.R;

/**
 * A screen whose content lies in a SlidingMenu, above the menu set by setBehindContentView.
 */
public abstract class SlidingActivity extends BaseActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(this);
        // The id lets the menu's open state survive a restart.
        slidingMenu.setId(R.id.sliding_menu);
        super.onCreate(savedInstanceState);
    }

    /**
     * BaseActivity's setContentView(int) ends here with the wrapped layout.
     */
    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
        super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showContent() {
        slidingMenu.showContent(true);
    }

    public void toggleSlidingMenu() {
        slidingMenu.toggle();
    }
}
