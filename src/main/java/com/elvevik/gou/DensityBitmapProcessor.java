/*
 * Image-cache callback that gives each loaded bitmap a fixed density of 320. It changes the bitmap
 * in place and returns the same instance.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;

import com.elvevik.gou.cache.EmptyCallback;

class DensityBitmapProcessor extends EmptyCallback {

    final SearchShopResultActivity.ShopListAdapter holder;

    DensityBitmapProcessor(SearchShopResultActivity.ShopListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        bitmap.setDensity(320);
        return bitmap;
    }
}
