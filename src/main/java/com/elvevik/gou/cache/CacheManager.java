/*
 * Keeps one LayeredCache per cache name and runs bulk operations over those caches. Size limits in
 * bytes for each name and level come from a static table, with a 2 MiB default. getCache creates
 * and registers a cache on first request and applies its level 1 and level 2 limits. destroyAll,
 * clearInternalAll and transferAll act on every name listed in the table, creating caches where
 * needed, and hand the work to TaskExecutor. flushAll and clearMemoryAll act only on caches
 * already registered.
 */
package com.elvevik.gou.cache;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    /**
     * Package-visible so TransferTask can log through the same "cache" logger.
     */
    static final Logger LOG = LoggerFactory.getLogger("cache");
    /**
     * Keys have the form cache.<name>.size.level<n> and values are byte counts.
     * listConfiguredCaches derives its cache names from these keys, so a name added here joins the
     * bulk operations.
     */
    private static final Map<String, Long> SIZE_LIMITS = new HashMap<String, Long>();
    /**
     * Registry of live caches. CleanupTask removes entries from it, after which getCache builds a
     * fresh instance for that name.
     */
    static Map<String, LayeredCache> caches = new ConcurrentHashMap<String, LayeredCache>();

    static {
        SIZE_LIMITS.put("cache.advertise.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.advertise.size.level1", 4 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.advertise.size.level2", 10 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.picwall.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.picwall.size.level1", 5 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.picwall.size.level2", 20 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.shopsnap.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.shopsnap.size.level1", 3 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.shopsnap.size.level2", 6 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.babydetail.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.babydetail.size.level1", 5 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.babydetail.size.level2", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.babysnap.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.babysnap.size.level1", 5 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.babysnap.size.level2", 10 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.favorite.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.favorite.size.level1", 5 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.favorite.size.level2", 10 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.themeimg.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.themeimg.size.level1", 5 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.themeimg.size.level2", 10 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.constants.size.level0", 0 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.constants.size.level1", 5 * 1024 * 1024L);
        SIZE_LIMITS.put("cache.constants.size.level2", 15 * 1024 * 1024L);
    }

    /**
     * Example: ("advertise", 1) looks up "cache.advertise.size.level1" and returns 4 * 1024 * 1024
     * = 4194304. An unknown name or level gets the default of 2097152.
     */
    public static long getSizeLimit(String cacheName, int level) {
        long defaultSize = 2 * 1024 * 1024L;
        String suffix = ".size.level" + level;
        return readSizeLimit(cacheName, suffix, defaultSize);
    }

    /**
     * Only a missing key keeps the default. A stored 0, such as babydetail level 2, is returned as
     * 0.
     */
    private static long readSizeLimit(String cacheName, String suffix, long defaultSize) {
        String key = "cache." + cacheName + suffix;
        Long mSize = SIZE_LIMITS.get(key);
        if (mSize != null) {
            defaultSize = mSize;
        }
        return defaultSize;
    }

    /**
     * get single LayeredCache instance by name
     *
     * @param name cache name
     * @return LayeredCache instance
     */
    public synchronized static LayeredCache getCache(String name) {
        // The method is synchronized, so concurrent first requests for one name build only one
        // instance. The loop covers levels 1 and 2 only, so the table's level 0 entries are never
        // applied.
        LayeredCache cache = caches.get(name);
        if (cache == null) {
            cache = new LayeredCache(name);
            for (int i = 1; i < 3; i++) {
                long memsize = CacheManager.getSizeLimit(name, i);
                cache.setLevelMaxSize(memsize, i);
            }
            caches.put(name, cache);
        }
        return cache;
    }

    /**
     * CleanupTask is not a PriorityTask, so it runs on TaskExecutor's default pool. The method
     * returns, and logs, before any cleanup has run.
     */
    public static void destroyAll() {
        LayeredCache[] items = listConfiguredCaches();
        for (int i = 0; i < items.length; i++) {
            LayeredCache cache = items[i];
            TaskExecutor.getInstance().execute(new CleanupTask(cache));
        }
        LOG.debug("destroy caches");
    }

    /**
     * close the caches of the given names
     *
     * @param names the cache name array
     */
    public static void closeCaches(String[] names) {
        // A name that has no cache yet is created first and then closed.
        for (int i = 0; i < names.length; i++) {
            getCache(names[i]).close();
        }
    }

    /**
     * Uses only registered caches and creates none, unlike the bulk operations that go through
     * listConfiguredCaches.
     */
    public static void flushAll() {
        LayeredCache[] items = listLoadedCaches();
        for (int i = 0; i < items.length; i++) {
            items[i].flush();
        }
        LOG.debug("flush caches");
    }

    public static void clearMemoryAll() {
        LayeredCache[] items = listLoadedCaches();
        for (int i = 0; i < items.length; i++) {
            items[i].clearMemory();
        }
        LOG.verbose("has clear the memory cache");
    }

    public static void clearInternalAll() {
        LayeredCache[] items = listConfiguredCaches();
        for (int i = 0; i < items.length; i++) {
            LayeredCache cache = items[i];
            TaskExecutor.getInstance().execute(new ClearTask(cache));
        }
    }

    public static void transferAll() {
        LayeredCache[] list = listConfiguredCaches();
        for (int i = 0; i < list.length; i++) {
            LayeredCache cache = list[i];
            TaskExecutor.getInstance().execute(new TransferTask(cache));
        }
    }

    /**
     * Copies the values into an array, so callers work on a snapshot that is unaffected by later
     * registry changes.
     */
    private static LayeredCache[] listLoadedCaches() {
        Collection<LayeredCache> caches = CacheManager.caches.values();
        List<LayeredCache> items = new ArrayList<LayeredCache>();
        for (LayeredCache cache : caches) {
            items.add(cache);
        }
        LayeredCache[] itemarr = new LayeredCache[items.size()];
        itemarr = items.toArray(itemarr);
        return itemarr;
    }

    /*
    find the configured cache name from SIZE_LIMITS map
     */
    private static LayeredCache[] listConfiguredCaches() {
        Set<String> names = new HashSet<String>();
        Set<String> keys = SIZE_LIMITS.keySet();
        for (String str : keys) {
            // Example: "cache.advertise.size.level1" gives substring(0 + 6, 16 - 1) = "advertise".
            // This works only while a name contains neither "cache" nor "size" earlier than
            // expected.
            String name = str.substring(str.indexOf("cache") + 6, str.indexOf("size") - 1);
            names.add(name);
        }
        List<LayeredCache> list = new ArrayList<LayeredCache>();
        for (String name : names) {
            // Registers a cache for any configured name that is not loaded yet.
            LayeredCache cache = getCache(name);
            list.add(cache);
        }
        LayeredCache[] itemarr = new LayeredCache[list.size()];
        itemarr = list.toArray(itemarr);
        return itemarr;
    }

}
