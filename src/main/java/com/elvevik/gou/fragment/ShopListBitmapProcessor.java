package com.elvevik.gou.fragment;

import android.graphics.Bitmap;

import com.elvevik.gou.cache.EmptyCallback;

/**
 * Image-load callback for the shop list. It marks each loaded bitmap as 320 dpi and returns the
 * same bitmap, so Android scales it against the screen density when drawing.
 */
class ShopListBitmapProcessor extends EmptyCallback {
    final ShopListTabFragment.ShopCursorAdapter adapter;

    ShopListBitmapProcessor(
            ShopListTabFragment.ShopCursorAdapter shopcursoradapter) {
        adapter = shopcursoradapter;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        bitmap.setDensity(320);
        return bitmap;
    }
}
