/*
 * Shows a comparison screen whose fragment is rebuilt from the "data" bundle each time an intent
 * arrives. Both onCreate and onNewIntent create a new BabySimilarCompareFragment, pass it that
 * bundle as its arguments and put it in the container, so a later intent replaces the fragment an
 * earlier intent showed.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvevik.gou.fragment.BabySimilarCompareFragment;

/**
 * Hosts BabySimilarCompareFragment, built from the intent's "data" bundle.
 */
public class PriceCureActivity extends BaseActivity {

    /**
     * Whether an opener may set the transition to this screen (overridePendingTransition needs
     * API 5).
     */
    public static boolean isAnimationEnabled() {
        return android.os.Build.VERSION.SDK_INT >= 5;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_price_cure);
        Bundle args = getIntent().getBundleExtra("data");
        if(args == null) {
            finish();
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new BabySimilarCompareFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.container, fragment);
        // Allowing state loss lets the commit go through even if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();
        
        findViewById(R.id.back).setOnClickListener(backClickListener);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
        Bundle args = intent.getBundleExtra("data");
        if(args == null) {
            finish();
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new BabySimilarCompareFragment();
        fragment.setArguments(args);
        // No back stack entry is added, so Back does not return to the replaced fragment.
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }
}
