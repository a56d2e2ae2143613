/*
 * Click listener bound to one platform string; each click passes that string to the fragment's
 * shareToPlatform.
 */
package com.elvevik.gou.fragment;

import android.view.View;

class BabyDetailClickListener implements View.OnClickListener {
	final BabyDetailFragment fragment;
	final String platform;

	BabyDetailClickListener(BabyDetailFragment fragment, String platform) {
		this.fragment = fragment;
		this.platform = platform;
	}

	@Override
	public void onClick(View view) {
		fragment.shareToPlatform(platform);
	}
}
