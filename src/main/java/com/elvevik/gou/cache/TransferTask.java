package com.elvevik.gou.cache;

/**
 * transfer the cache files from level2 to level3
 */
final class TransferTask implements Runnable {
    final LayeredCache cache;

    TransferTask(LayeredCache _cache) {
        cache = _cache;
    }

    /**
     * Runs on the default pool and stops early if the app comes to the foreground.
     */
    @Override
    public void run() {
        cache.transferToExternal();
        CacheManager.LOG.debug("has transfer cache to level 3：" + cache.getName());
    }
}
