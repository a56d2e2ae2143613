package com.elvevik.gou;

import com.elvevik.gou.cache.CacheManager;

/**
 * Runs once the closed shop page has slid away: its pictures leave the memory caches.
 */
class FinishDelayRunnable implements Runnable {

    FinishDelayRunnable(ShopDetailNewActivity activity) {
    }

    @Override
    public void run() {
        CacheManager.clearMemoryAll();
    }
}
