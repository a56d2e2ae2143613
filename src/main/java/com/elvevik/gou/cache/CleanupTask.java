package com.elvevik.gou.cache;

import com.elvevik.gou.helper.AppUtils;

/**
 * transfer the cache to the external level and, if the app is in the background,
 * clear it and drop it from the cache registry
 */
final class CleanupTask implements Runnable {
    final LayeredCache cache;

    CleanupTask(LayeredCache _cache) {
        cache = _cache;
    }

    /**
     * The transfer runs first so that files move out before clearAll. Only in the background is
     * the cache cleared and dropped, so a later getCache builds a fresh one.
     */
    @Override
    public void run() {
        cache.transferToExternal();
        if (!AppUtils.isAppForeground(AppUtils.getAppContext())) {
            cache.clearAll();
            CacheManager.caches.remove(cache.getName());
        }
    }
}
