/*
 * A Callable run by LoadTask on the executor; it looks up type and key through
 * ImageLoader.getCachedImage and yields the CachedBitmap, or null when it is absent or the lookup
 * failed.
 */
package com.elvevik.gou.cache;

import java.util.concurrent.Callable;

final class ImageFetchCallable implements Callable {
    final String type;
    final String key;

    ImageFetchCallable(String type, String token) {
        this.type = type;
        this.key = token;
    }

    public CachedBitmap fetchBitmap() throws Exception {
        return ImageLoader.getCachedImage(type, key);
    }

    @Override
    public Object call() throws Exception {
        return fetchBitmap();
    }
}
