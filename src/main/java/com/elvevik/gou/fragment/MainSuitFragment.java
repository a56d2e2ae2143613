/*
 * Shows a screen with back and search buttons whose body is a SuitPagerFragment child in
 * R.id.container. The child is replaced every time the view is created, so a new pager takes the
 * place of any child the fragment manager restored. Search opens SearchTabActivity.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;

public class MainSuitFragment extends BaseFragment implements View.OnClickListener {

	private void openSearch() {
		Intent intent = new Intent(getActivity(), SearchTabActivity.class);
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the view to container.
		View view = inflater.inflate(R.layout.mlg_main_suit_fragment, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new SuitPagerFragment is built each time the view is created and passed to the
		// transaction with R.id.container.
		SuitPagerFragment suitPagerFragment = new SuitPagerFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.container, suitPagerFragment);
		// commitAllowingStateLoss lets the commit run even after the state is saved, at the cost
		// that this change may be missing from that saved state.
		transaction.commitAllowingStateLoss();
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button assumes the host is MainActivity.
		if (v.getId() == R.id.back) {
			((MainActivity) getActivity()).toggleSlidingMenu();
		} else if (v.getId() == R.id.search) {
			openSearch();
		}
	}
}
