/*
 * Click listener holding one reference string; a click passes it to openReference on the fragment
 * reached through the favorites adapter.
 */
package com.elvevik.gou.fragment;

import android.view.View;

class BabyTabClickListener implements View.OnClickListener {
	final BabyTabFragment.FavoriteCursorAdapter adapter;
	final String reference;

	BabyTabClickListener(BabyTabFragment.FavoriteCursorAdapter adapter, String reference) {
		this.adapter = adapter;
		this.reference = reference;
	}

	@Override
	public void onClick(View view) {
		adapter.fragment.openReference(reference);
	}
}
