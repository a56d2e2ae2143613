/*
 * Shows a suit pager screen: onCreate puts a SuitPagerFragment in R.id.container under the tag
 * "SUIT_FRAGMENT" and wires the back and search buttons. canBack looks the fragment up by that
 * tag, so back handling depends on which pager page is current.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.elvevik.gou.fragment.SuitPagerFragment;

public class MainSuitActivity extends BaseActivity implements View.OnClickListener {

    private void openSearch() {
        Intent intent = new Intent(this, SearchTabActivity.class);
        this.startActivity(intent);
    }

    /**
     * Returns true only when sf.getCurrentIndex() is 0. If no fragment is found under the tag, super decides.
     */
    @Override
    public boolean canBack(MotionEvent event) {
        // The cast assumes this tag is only used for the SuitPagerFragment added in onCreate.
        Fragment f = getSupportFragmentManager().findFragmentByTag("SUIT_FRAGMENT");
        if (f != null) {
            SuitPagerFragment sf = (SuitPagerFragment) f;
            int current = sf.getCurrentIndex();
            if (current == 0) {
                return true;
            }
            return false;
        } else {
            return super.canBack(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                openSearch();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_main_suit_activity);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = new SuitPagerFragment();
        // The tag must match the one canBack searches for.
        ft.replace(R.id.container, f, "SUIT_FRAGMENT");
        // The commit runs asynchronously, so until it executes, canBack finds no fragment and
        // defers to super.
        ft.commitAllowingStateLoss();
        findViewById(R.id.back).setOnClickListener(backClickListener);
        findViewById(R.id.search).setOnClickListener(this);
    }

}
