/*
 * Builds a screen that adds a shop-group list fragment once in onCreate and routes its two header
 * buttons through a single onClick, which either finishes the activity or starts the search
 * screen.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elvevik.gou.fragment.ExcellentShopGroupListFragment;

/**
 * Hosts ExcellentShopGroupListFragment in R.id.container. The back button finishes, and search
 * opens SearchTabActivity.
 */
public class MainShopGroupActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_mainshop_group_activity);
        Fragment f = new ExcellentShopGroupListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, f);
        // commit is asynchronous, so the fragment is attached after onCreate returns, not before
        // the listeners below are set.
        ft.commit();
        // These views come from the layout set above.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
    }

    private void goBack() {
        this.finish();
    }

    private void openSearch() {
        Intent intent = new Intent(this, SearchTabActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.search:
                openSearch();
                break;
        }
    }
}
