/*
 * On click, opens ImageViewActivity with the bound image URL in the url extra, started from the
 * fragment. It then applies the mlg_scale_in enter animation with no exit animation.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.ImageViewActivity;
import com.elvevik.gou.R;

class ImageClickListener implements View.OnClickListener {
	final String imageUrl;
	final KDSuitDetailFragment fragment;

	ImageClickListener(KDSuitDetailFragment fragment, String str) {
		this.fragment = fragment;
		this.imageUrl = str;
	}

	public void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(), ImageViewActivity.class);
		intent.putExtra("url", imageUrl);
		fragment.startActivity(intent);
		fragment.getActivity().overridePendingTransition(R.anim.mlg_scale_in, 0);
	}
}
