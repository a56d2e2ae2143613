package com.elvevik.gou.view;

import android.graphics.Bitmap;

import com.elvevik.gou.cache.EmptyCallback;

class PlatformLogoCallback extends EmptyCallback {
	final ShopDetailView view;

	PlatformLogoCallback(ShopDetailView view) {
		this.view = view;
	}

	@Override
	public Bitmap transform(Bitmap bitmap) {
		// Marks the logo as 320 dpi (xhdpi), so it is drawn at that scale; the same bitmap is
		// returned.
		bitmap.setDensity(320);
		return bitmap;
	}
}
