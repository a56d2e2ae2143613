/*
 * Restarts the frame animation on the fragment's guangImage, skipping a null image; a running
 * animation is stopped first because AnimationDrawable.start has no effect while running.
 */
package com.elvevik.gou.fragment;

import android.graphics.drawable.AnimationDrawable;

class CategoryAnimationTask implements Runnable {
	final CategoryFragment fragment;

	CategoryAnimationTask(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.guangImage != null) {
			AnimationDrawable rocketAnimation =
					(AnimationDrawable) fragment.guangImage.getDrawable();
			if (rocketAnimation.isRunning()) {
				rocketAnimation.stop();
			}
			rocketAnimation.start();
		}
	}
}
