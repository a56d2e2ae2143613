/*
 * Gives the touched view focus on each touch while the fragment has a web view, and returns false
 * so the touch is not consumed.
 */
package com.elvevik.gou.fragment;

import android.view.MotionEvent;
import android.view.View;

class WebviewTouchListener implements View.OnTouchListener {
	final WebviewFragment fragment;

	WebviewTouchListener(WebviewFragment fragment) {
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
