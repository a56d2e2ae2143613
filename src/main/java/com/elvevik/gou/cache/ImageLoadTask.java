/*
 * Loads an image with a BitmapLoader and, once the task finishes, posts the bitmap to the main
 * thread through DeliverTask and stores it in the named LayeredCache. done() reads the result with
 * get(): a null result or an unexpected exception calls onError, while cancellation and
 * interruption are only logged.
 */
package com.elvevik.gou.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.concurrent.CancellationException;

/**
 * Loads an image, posts it to the main thread and stores it in the named cache.
 */
public class ImageLoadTask extends TimedTask<CachedBitmap> {
    static final Logger LOG = LoggerFactory.getLogger("cache");
    private String url;
    private String cacheName;
    private ImageLoader.ImageListener listener;

    public ImageLoadTask(Context context, String cache_name, String url, ImageLoader.ImageListener listener, BitmapLoader task) {

        // The base task's key comes from makeKey(context, url), but done() stores the result under
        // md5(url).
        super(context, cache_name, CacheUtil.makeKey(context, url), task);
        this.url = url;
        this.cacheName = cache_name;
        this.listener = listener;
        // A null loader is allowed; the listener is only passed to a loader that exists.
        if (task != null) {
            task.setListener(listener);
        }

    }

    /**
     * delivery the result to the main thread
     */
    private static void postResult(String requestUrl, Bitmap bitmap,
                                   final ImageLoader.ImageListener listener, boolean fromcache) {
        ImageLoader.mainHandler.post(new DeliverTask(listener, requestUrl, bitmap, fromcache));
    }

    @Override
    public int getPoolType() {
        // Pool type 1 sends this task to TaskExecutor's priority pool.
        return 1;
    }

    @Override
    protected void done() {
        // With no listener, done() neither posts nor caches the result.
        if (this.listener != null) {
            try {
                CachedBitmap cache = get();
                if (cache == null) {
                    listener.onError(url);
                } else {
                    if (cache.getBitmap() != null) {
                        // fromCache is false because this bitmap came from loading, not from a
                        // cache level.
                        postResult(url, cache.getBitmap(), listener, false);
                    }
                    LayeredCache mCache = CacheManager.getCache(cacheName);
                    if (mCache != null && cache.getBitmap() != null) {
                        // The entry's level is set to the current network type just before it is
                        // stored.
                        cache.setLevel(HttpUtils2.getNetworkType());
                        mCache.putBitmap(CacheUtil.md5(url), cache);
                    }
                }
            } catch (CancellationException e) {
                LOG.error("download image from network has canced");
            } catch (InterruptedException e) {
                LOG.error("download image has interrupted");
            } catch (Exception e) {
                LOG.exception("can't load image from network，" + url, e);
                listener.onError(url);
            }
        }
    }
}
