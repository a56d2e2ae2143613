/*
 * Three-level bitmap cache. Level 0 is an in-memory store shared by all instances, level 1 a disk
 * store under the app cache directory, and level 2 a disk store on external storage. Reads fall
 * through levels 0, 1 and 2 and copy hits upward. Writes go to levels 0 and 1, while level 2 is
 * filled only by transferToExternal, which moves level 1 keys outward. Each level is touched only
 * when isLevelFull reports its size above 100000.
 */
package com.elvevik.gou.cache;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.File;
import java.util.List;

public class LayeredCache extends BaseEntry {

    /**
     * Relative path that getExternalCacheDir appends to the external storage root.
     */
    public static final String CACHE_DIR = "meiligou" + File.separator + "cache";
    private static final Logger LOG = LoggerFactory.getLogger("cache");
    /**
     * Static, so every LayeredCache reads and writes the same memory store. Clearing it from one
     * cache clears it for all.
     */
    private static CacheStore<String, CachedBitmap> memoryCache;
    private CacheStore<String, CachedBitmap> internalCache;
    private CacheStore<String, CachedBitmap> externalCache;

    public LayeredCache(String name) {
        super(name, 2 * 1024 * 1024L);
        // Returns the existing shared store if one exists, so only the first instance builds it.
        memoryCache = createMemoryCache();
        internalCache = new DiskImageCache(LayeredCache.getInternalCacheDir(), name);
        externalCache = new SdCardDiskCache(LayeredCache.getExternalCacheDir(), name);
    }

    /**
     * Levels other than 0, 1 and 2 map to null. setLevelMaxSize then ignores the level, and
     * sizeOfLevel treats it as size 0.
     */
    private CacheStore<String, CachedBitmap> getLevelCache(int level) {
        CacheStore<String, CachedBitmap> cache = null;
        switch (level) {
            case 0:
                cache = memoryCache;
                break;
            case 1:
                cache = internalCache;
                break;
            case 2:
                cache = externalCache;
                break;
            default:
                break;
        }
        return cache;
    }

    public static String getInternalCacheDir() {
        return AppUtils.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null when external storage is not mounted, and that null is passed straight to the
     * external store's constructor.
     */
    public static String getExternalCacheDir() {
        String dir = CacheUtil.getExternalStoragePath();
        if (dir != null) {
            dir = dir + File.separator + CACHE_DIR;
        }
        return dir;
    }

    private boolean shouldCache() {
        return true;
    }

    /**
     * Returns null only when both key and value are null. Otherwise it writes to level 0 and level
     * 1, each only if that level passes isLevelFull, and returns the value it was given.
     */
    public synchronized CachedBitmap putBitmap(String key, CachedBitmap cache) {
        if (key == null && cache == null) {
            return null;
        }
        if (isLevelFull(0)) {
            memoryCache.put(key, cache);
        }
        if (isLevelFull(1)) {
            internalCache.put(key, cache);
        }
        return cache;
    }

    @Override
    public Object get(Object key) {
        return getBitmap((String) key);
    }

    @Override
    public Object put(Object key, Object cache) {
        return putBitmap((String) key, (CachedBitmap) cache);
    }

    public void setLevelMaxSize(long size, int level) {
        CacheStore<String, CachedBitmap> cache = getLevelCache(level);
        if (cache != null) {
            cache.setMaxSize(size);
        }
    }

    /**
     * The memory level is always removed from, the internal level only when gated, and the
     * external level never.
     */
    @Override
    public void remove(String key) {
        ((CacheStore) memoryCache).remove(key);
        if (isLevelFull(1)) {
            ((DiskImageCache) internalCache).remove(key);
        }
    }

    /**
     * True only when sizeOfLevel is above 100000. For example, 100000 gives false. Every call site
     * treats this as the switch for using a level, so a level of that size or smaller, or an
     * unknown level, is skipped.
     */
    public boolean isLevelFull(int level) {
        return sizeOfLevel(level) > 100000;
    }

    public long sizeOfLevel(int level) {
        CacheStore<String, CachedBitmap> cache = getLevelCache(level);
        return cache != null ? cache.size() : 0;
    }

    /**
     * Returns null for a null key, for a gated-off memory level, or for a recycled bitmap, letting
     * getBitmap fall through to the disk levels.
     */
    public CachedBitmap getFromMemory(String key) {
        if (key == null) {
            return null;
        }
        CachedBitmap bitmap = null;
        if (isLevelFull(0)) {
            long time = System.currentTimeMillis();
            bitmap = (CachedBitmap) ((CacheStore) memoryCache).get(key);
            if (bitmap != null) {
                time = System.currentTimeMillis() - time;
                LOG.verbose("obtain object from cache1, time:" + time);
            }
        }

        // A recycled Bitmap can no longer be drawn, so its entry is evicted instead of being
        // returned.
        if (bitmap != null && bitmap.getBitmap() != null && bitmap.getBitmap().isRecycled()) {
            LOG.error("obtain object from cache1, but bitmap has recycled");
            ((MemoryImageCache) memoryCache).remove(key);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public boolean contains(Object key) {
        String cacheKey = ((String) key);
        return containsAny(cacheKey);
    }

    /**
     * Both a null key and a gated-off level return null without touching the store.
     */
    public CachedBitmap getFromInternal(String key) {
        if (key == null || !isLevelFull(1)) {
            return null;
        }
        CachedBitmap bitmap = null;
        long time = System.currentTimeMillis();
        bitmap = (CachedBitmap) ((CacheStore) internalCache).get(key);
        if (bitmap != null) {
            time = System.currentTimeMillis() - time;
            LOG.verbose("obtain object from cache2，time:" + time);
        }
        return bitmap;
    }

    @Override
    public void clear() {
        if (isLevelFull(1)) {
            internalCache.clear();
        }
    }

    public CachedBitmap getFromExternal(String key) {
        if (key == null || !isLevelFull(2)) {
            return null;
        }
        CachedBitmap bitmap = null;
        long time = System.currentTimeMillis();
        bitmap = (CachedBitmap) ((CacheStore) externalCache).get(key);
        if (bitmap != null) {
            time = System.currentTimeMillis() - time;
            LOG.verbose("obtain object from cache3，time:" + time);
        }
        return bitmap;
    }

    /**
     * Builds the shared store only when none exists. Later calls return it unchanged, so later
     * instances do not replace it.
     */
    public CacheStore<String, CachedBitmap> createMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new MemoryImageCache(key, 1L);
            LOG.debug("memory cache size：" + size);
        }
        return memoryCache;
    }

    /**
     * Example: a miss in memory and internal that hits external is copied into memory and into
     * internal, each only when gated on and holding a non-null Bitmap. An internal hit is copied
     * only to memory.
     */
    public CachedBitmap getBitmap(String key) {
        CachedBitmap bitmap = getFromMemory(key);
        if (bitmap == null) {
            bitmap = getFromInternal(key);
            if (bitmap != null && shouldCache() && isLevelFull(0)) {
                memoryCache.put(key, bitmap);
            }

            if (bitmap == null) {
                bitmap = getFromExternal(key);
                if (bitmap != null && shouldCache() && bitmap.getBitmap() != null && isLevelFull(0)) {
                    memoryCache.put(key, bitmap);
                }
                //transfer level3 to level2
                if (bitmap != null && shouldCache() && isLevelFull(1) && bitmap.getBitmap() != null) {
                    internalCache.put(key, bitmap);
                }

            }
        }
        return bitmap;
    }

    /**
     * Because memoryCache is static, this empties the memory level of every LayeredCache.
     */
    public void clearMemory() {
        memoryCache.clear();
    }

    public void clearInternal() {
        if (isLevelFull(1)) {
            internalCache.clear();
        }
    }

    /**
     * The memory level is checked without the isLevelFull gate, unlike the disk levels.
     */
    public boolean containsAny(String key) {
        return memoryCache.contains(key)
                || (isLevelFull(1) && internalCache.contains(key))
                || (isLevelFull(2) && externalCache.contains(key));
    }

    /**
     * Starts asynchronous flushes, so the data may not be written yet when this returns. close
     * calls flush instead.
     */
    public void flush() {
        if (isLevelFull(1)) {
            ((DiskImageCache) internalCache).flushAsync();
        }
        if (isLevelFull(2)) {
            ((DiskImageCache) externalCache).flushAsync();
        }
    }

    /**
     * Memory is cleared directly, while each enabled disk level is re-initialised asynchronously.
     */
    public void clearAll() {
        memoryCache.clear();
        if (isLevelFull(1)) {
            ((DiskImageCache) internalCache).initCacheAsync();
        }
        if (isLevelFull(2)) {
            ((DiskImageCache) externalCache).initCacheAsync();
        }
    }

    public void close() {
        if (isLevelFull(1)) {
            ((DiskImageCache) internalCache).flush();
        }
        if (isLevelFull(2)) {
            ((DiskImageCache) externalCache).flush();
        }
    }

    /**
     * move the keys listed by the internal cache (listKeys(0.5F)) to the external cache,
     * stopping as soon as the app comes back to the foreground
     */
    public void transferToExternal() {
        // Runs only when both disk levels are enabled.
        if (isLevelFull(1) && isLevelFull(2)) {
            try {
                List<String> keys = ((DiskImageCache) internalCache).listKeys(0.5F);
                if (keys != null) {
                    for (int i = 0; i < keys.size(); i++) {
                        // Checked before each key, so a return part-way leaves the remaining keys
                        // in level 1 for a later run.
                        if (AppUtils.isAppForeground(AppUtils.getAppContext())) {
                            LOG.error("stop the transfer because app switch to foreground");
                            return;
                        }
                        String key = keys.get(i);
                        // The copy is skipped when external is disabled or already holds the key,
                        // but the level 1 entry below is removed in every case.
                        if (isLevelFull(2) && ((DiskImageCache) externalCache).isEnabled() && !externalCache.contains(key)) {
                            //transfer to external device
                            CachedBitmap cache = (CachedBitmap) ((CacheStore) internalCache).get(key);
                            if (cache != null) {
                                externalCache.put(key, cache);
                            }
                        }
                        ((DiskImageCache) internalCache).remove(key);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop at that key, and the rest stay in level 1.
                LOG.exception("trim to size error", e);
            }
        }
    }
}
