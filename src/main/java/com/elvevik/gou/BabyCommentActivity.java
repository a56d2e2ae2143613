/*
 * Shows a comment list by placing a BabyCommentFragment in the container view, with the intent's
 * "comments" extra as its argument, and hooks the back button to the shared back listener.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elvevik.gou.fragment.BabyCommentFragment;

import java.io.Serializable;

public class BabyCommentActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mlg_baby_comment);
		Bundle bundle = new Bundle();
		// The comments extra is handed on unchanged as the fragment's "comments" argument, even
		// when null.
		Serializable items = getIntent().getSerializableExtra("comments");
		bundle.putSerializable("comments", items);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		Fragment fragment = new BabyCommentFragment();
		fragment.setArguments(bundle);
		// replace removes any fragment already in the container, so one restored after recreation
		// is swapped for a new one built from the same extra.
		transaction.replace(R.id.container, fragment);
		transaction.commit();
		
		this.findViewById(R.id.back).setOnClickListener(backClickListener);
	}

}
