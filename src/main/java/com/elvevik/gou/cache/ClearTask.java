/*
 * Runnable that clears one LayeredCache's internal disk level on an executor thread.
 */
package com.elvevik.gou.cache;

/**
 * clear the internal cache
 */
final class ClearTask implements Runnable {
    final LayeredCache cache;

    ClearTask(LayeredCache _cache) {
        cache = _cache;
    }

    @Override
    public void run() {
        cache.clearInternal();
    }
}
