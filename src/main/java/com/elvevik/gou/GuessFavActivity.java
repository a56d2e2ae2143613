/*
 * Hosts a guess pager fragment under a fixed tag, with a back button and a search button that
 * opens the search tabs. canBack finds that fragment by the tag added in onCreate, so the two must
 * keep the same tag.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.elvevik.gou.fragment.GuessBabyPagerFragment;
import com.elvevik.gou.log.LoggerFactory;

public class GuessFavActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public boolean canBack(MotionEvent event) {
      // The lookup finds nothing until the transaction committed in onCreate has run. In that case
      // canBack returns false.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_tag");
      // When the fragment is present, back is allowed only while the pager shows its first page,
      // index 0.
      if (fragment != null)
    	  return ((GuessBabyPagerFragment)fragment).getCurrentIndex() == 0;
      return false;
    }

	/**
	 * This activity is the click listener only for the search button.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, SearchTabActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must come before setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(R.layout.mlg_guess_activiy);
    	findViewById(R.id.back).setOnClickListener(backClickListener);
    	findViewById(R.id.search).setOnClickListener(this);
        // Added under "fragment_tag", the same tag canBack looks up.
        GuessBabyPagerFragment fragment = new GuessBabyPagerFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment, "fragment_tag");
        ft.commit();	
		// Called on every creation of this screen, passing the guess-menu event string.
		LoggerFactory.initialize(this, R.string.umeng_event_menu_guess);
	}
}
