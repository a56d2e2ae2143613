/*
 * Image-loader callback that marks each loaded bitmap as density 320, so Android scales it against
 * the display density when drawing.
 */
package com.elvevik.gou.adapter;

import android.graphics.Bitmap;

import com.elvevik.gou.cache.EmptyCallback;

class DensityTransform extends EmptyCallback {
    final ShopListAdapter adapter;

    DensityTransform(ShopListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap transform(Bitmap b) {
        b.setDensity(320);
        return b;
    }
}
