/*
 * Wraps a Bitmap together with a level number so it can be kept in LayeredCache's stores.
 */
package com.elvevik.gou.cache;

import android.graphics.Bitmap;

public class CachedBitmap implements Cacheable {
    private Bitmap bitmap;
    public int level;

    public CachedBitmap() {

    }

    public CachedBitmap(Bitmap _bitmap) {
        bitmap = _bitmap;
    }

    /**
     * Assumes 4 bytes per pixel plus 8. For example, 100x50 gives 20008. Throws
     * NullPointerException when no bitmap is set.
     */
    public int size() {
        return (bitmap.getWidth() * bitmap.getHeight()) * 4 + 8;
    }

    public void setLevel(int levels) {
        level = levels;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLevel() {
        return level;
    }

}
