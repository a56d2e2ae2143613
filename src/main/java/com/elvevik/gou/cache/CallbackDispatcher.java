/*
 * A Runnable posted to the main handler that hands one bitmap to an ImageListener: onLoaded when
 * isSimple is set, otherwise onLoadedWithSource with fromCache. Any Exception or OutOfMemoryError
 * thrown by the listener is printed, then a GC is requested and all memory caches are cleared, so
 * a failing callback does not escape the main loop.
 */
package com.elvevik.gou.cache;

import android.graphics.Bitmap;

final class CallbackDispatcher implements Runnable {
    final boolean isSimple;
    final ImageLoader.ImageListener callback;
    final String key;
    final Bitmap bitmap;
    final boolean fromCache;

    CallbackDispatcher(boolean isSimple, ImageLoader.ImageListener listener, String key, Bitmap bitmap,
            boolean fromCache) {
        this.isSimple = isSimple;
        this.callback = listener;
        this.key = key;
        this.bitmap = bitmap;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        try {
            if (isSimple) {
                callback.onLoaded(key, bitmap);
            } else {
                callback.onLoadedWithSource(key, bitmap, fromCache);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            CacheManager.clearMemoryAll();
        }
    }
}
