/*
 * Hands the key, bitmap and from-cache flag to an image listener. Any exception or
 * OutOfMemoryError thrown by the listener is swallowed.
 */
package com.elvevik.gou.cache;

import android.graphics.Bitmap;

/**
 * delivery the result of cache loading task to the main thread
 */
final class DeliverTask implements Runnable {
    final ImageLoader.ImageListener listener;
    final String key;
    final Bitmap bitmap;
    final boolean fromCache;

    DeliverTask(ImageLoader.ImageListener listener, String key, Bitmap bitmap, boolean fromCache) {
        this.listener = listener;
        this.key = key;
        this.bitmap = bitmap;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        try {
            listener.onLoadedWithSource(key, bitmap, fromCache);
        } catch (Exception | OutOfMemoryError e) {
            // Every failure, not only running out of memory, leads to a garbage-collection request
            // and a purge of the memory level of all loaded caches.
            System.gc();
            CacheManager.clearMemoryAll();
            ImageLoadTask.LOG.error("Warning! out of memory");
        }
    }
}
