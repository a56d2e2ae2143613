/*
 * Gives the touched view focus on each touch while the fragment has a web view, and returns false
 * so normal touch handling still runs.
 */
package com.elvevik.gou.fragment;

import android.view.MotionEvent;
import android.view.View;

class TaoBaoBuyTouchListener implements View.OnTouchListener {
	final TaoBaoBuyFragment fragment;

	TaoBaoBuyTouchListener(TaoBaoBuyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (fragment.webView != null) {
			view.requestFocus();
		}
		return false;
	}
}
