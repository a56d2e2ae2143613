/*
 * Restarts the frame animation on the favorite fragment's animImage, skipping a null image; a
 * running animation is stopped first because start has no effect while running.
 */
package com.elvevik.gou.fragment;

import android.graphics.drawable.AnimationDrawable;

class FavoriteAnimationTask implements Runnable {
	final FavoriteFragment fragment;

	FavoriteAnimationTask(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.animImage != null) {
			AnimationDrawable rocketAnimation =
					(AnimationDrawable) fragment.animImage.getDrawable();
			if (rocketAnimation.isRunning()) {
				rocketAnimation.stop();
			}
			rocketAnimation.start();
		}
	}
}
