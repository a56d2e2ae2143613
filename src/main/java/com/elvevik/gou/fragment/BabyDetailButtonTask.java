/*
 * Runnable that, when run, makes the fragment itself the click handler for its tip view.
 */
package com.elvevik.gou.fragment;

class BabyDetailButtonTask implements Runnable {
	final BabyDetailFragment fragment;

	BabyDetailButtonTask(BabyDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.tipView.setOnClickListener(fragment);
	}
}
