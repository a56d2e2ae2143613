package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.R;

/**
 * Hosts fragments in the R.id.slide container. Each one is added to the back stack, so back
 * returns to the previous one.
 */
public class SlideFragment extends BaseFragment {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_slide_fragment, container, false);
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwards results to the profile fragment, found by its simple class name, which is the
    	// tag showFragment uses.
    	Fragment profile = getChildFragmentManager().findFragmentByTag(ProfileFragment.class.getSimpleName());
    	if (profile != null) {
    		profile.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
    public void showFragment(Fragment fragment, boolean animation) {
        // Does nothing when there is no host or it is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentTransaction transition = getChildFragmentManager().beginTransaction();
        if (animation) {
        	transition.setCustomAnimations(R.anim.mlg_fragment_slide_left_enter, R.anim.mlg_fragment_slide_left_exit,
        			R.anim.mlg_fragment_slide_right_enter, R.anim.mlg_fragment_slide_right_exit);
        }
        // The simple class name is used as the tag, and the lookup in onActivityResult relies on
        // that.
        transition.replace(R.id.slide, fragment, fragment.getClass().getSimpleName());
        transition.addToBackStack((String) null);
        transition.commitAllowingStateLoss();
    }
    
}
