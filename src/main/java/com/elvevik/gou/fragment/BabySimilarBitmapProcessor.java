/*
 * Bitmap transform for the similar-compare adapter that sets each loaded bitmap's density to 320
 * and returns the same bitmap object it was given.
 */
package com.elvevik.gou.fragment;

import android.graphics.Bitmap;

import com.elvevik.gou.cache.EmptyCallback;

class BabySimilarBitmapProcessor extends EmptyCallback {
	final BabySimilarCompareFragment.SimilarCompareAdapter adapter;

	BabySimilarBitmapProcessor(BabySimilarCompareFragment.SimilarCompareAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Bitmap transform(Bitmap bitmap) {
		bitmap.setDensity(320);
		return bitmap;
	}
}
