/*
 * Loads images by type and URL key. loadAsyncWithTransform answers at once from the memory layer
 * of the type's LayeredCache; otherwise it queues a LoadTask whose ImageFetchCallable searches the
 * whole cache on a worker. When that task completes, LoadTask posts any hit to the main thread
 * through CallbackDispatcher. If nothing was found or the hit is flagged, it drops the entry and
 * queues an ImageLoadTask with a BitmapLoader for the network. The display methods add placeholder
 * drawables and a ViewTag on the view so that results for a reused view can be ignored. A static
 * priority counter is shared by all calls.
 */
package com.elvevik.gou.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elvevik.gou.helper.ImageUrlResizer;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * 图片加载器，提供了图片下载/缓存识别/图片是否已存在/展示等方法。
 */
public final class ImageLoader {
    private static final Logger logger = LoggerFactory.getLogger("cache");

    /**
     * Posting here runs listener callbacks on the UI thread, which ViewImageCallback needs because
     * it changes views.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 图片任务优先级
     */
    private static int priority = 2;

    /**
     * 从缓存中获取图片
     * @param type 图片类别
     * @param key 图片url
     */
    public static CachedBitmap getCachedImage(String type, String key) {
        // Returns null for an empty key, an unknown type or any error; an OutOfMemoryError also
        // clears all memory caches and requests a GC.
        CachedBitmap cachedImage = null;
        if (!TextUtils.isEmpty(key)) {
            System.currentTimeMillis();
            LayeredCache cache = CacheManager.getCache(type);
            if (cache == null) { // 错误处理，缺少对该类型图片的说明
                logger.error("haven't define this image type: [" + type + "]");
            } else {
                try {
                    // Entries are keyed by the md5 of the URL, as in loadAsyncWithTransform and
                    // LoadTask.done, so every path must hash the key the same way.
                    cachedImage = cache.getBitmap(CacheUtil.md5(key));
                } catch (OutOfMemoryError oom) {
                    CacheManager.clearMemoryAll();
                    System.gc();
                    logger.error("Warning! out of memory");
                } catch (Exception e) {
                    logger.exception("obtain image from cache error", e);
                }
            }
        }
        return cachedImage;
    }

    /**
     * 先显示默认图，再异步加载图片到view；同一key已加载完成时不重复加载
     */
    private static void loadInto(final int displayMode, String type, final String key, final View view,
            final int errorId, final int defaultId, final ImageCallback bindView) {
        // A null view or one without a context is ignored without any callback.
        if (view != null && view.getContext() != null) {
            Context context = view.getContext();
            ViewTag oldTag = (ViewTag) view.getTag();
            // Skips only when the same key has already finished loading; a tag still marked not
            // loaded gets a fresh request.
            if (oldTag != null && oldTag.loaded && key != null && key.equals(oldTag.key)) {
                logger.debug("repeat load，needn't reload");
            } else {
                // A defaultId of 0 means no placeholder, and the view keeps its current drawable.
                if (defaultId > 0) {
                    setDrawable(displayMode, view, context.getResources().getDrawable(defaultId));
                }
                // The new tag's key is what ViewImageCallback compares against, and its loaded
                // flag is set to true when onLoadedWithSource applies the matching bitmap.
                ViewTag viewTag = new ViewTag();
                viewTag.key = key;
                viewTag.loaded = false;
                view.setTag(viewTag);
                // errorId travels through loadAsyncWithTransform into LoadTask, where it is set as
                // the task's priority; bindView reaches the result only through ViewImageCallback,
                // since transform is null here.
                loadAsyncWithTransform(context, type, key, new ViewImageCallback(view, bindView, displayMode, context), errorId, null);
            }
        }
    }

    /**
     * 初始化
     */
    public static void initialize(Context context) {
        CachePriority.getPriority(context);
        PageTracker.track(context, 1);
    }

    public static void prefetch(Context context, String type) {
        List<String> types = new ArrayList<String>();
        types.add(type);
        prefetchAll(context, types);
    }

    public static void prefetchAll(Context context, List<String> types) {
        TaskExecutor.getInstance().cancelTasksByType(context, types);
    }

    /**
     * The display helpers fill in 0 for any errorId or defaultId they do not take and end in
     * loadInto with the matching display mode.
     */
    public static void displayInImage(String type, String key, ImageView target) {
        displayInImageWithPlaceholder(type, key, target, 0);
    }

    public static void displayInImageWithPlaceholder(String type, String key, ImageView target, int defaultId) {
        displayInImageWithError(type, key, target, 0, defaultId);
    }

    public static void displayInImageWithError(String type, String key, ImageView target, int errorId, int defaultId) {
        loadInto(ViewTag.DISPLAY_IN_IMAGE, type, key, target, errorId, defaultId, null);
    }

    public static void displayInImageWithListener(String type, String key, ImageView target, int defaultId, ImageCallback listener) {
        loadInto(ViewTag.DISPLAY_IN_IMAGE, type, key, target, 0, defaultId, listener);
    }

    public static void displayInView(String type, String key, View target, int defaultId) {
        displayInViewWithError(type, key, target, 0, defaultId);
    }

    public static void displayInViewWithError(String type, String key, View target, int errorId, int defaultId) {
        loadInto(ViewTag.DISPLAY_IN_VIEW, type, key, target, errorId, defaultId, null);
    }

    /**
     * 提高所有当前所有等待中的任务
     */
    public static final void prefetchWithPriority(List<String> keys) {
        // The shared counter goes up before use, so each call outranks earlier ones; starting from
        // 2, two calls pass 3 and then 4.
        priority++;
        TaskExecutor.getInstance().adjustPriority(keys, priority);
    }

    /**
     * 异步加载图片
     * @param key image url
     */
    public static boolean loadAsync(Context context, String type, String key, ImageListener listener) {
        return loadAsyncWithTransform(context, type, key, listener, 0, null);
    }

    /**
     * 异步加载图片，结果交给callback；加载失败时图片为null
     * @param key image url
     */
    public static boolean loadAsyncWithCallback(Context context, String type, String key, final FutureCallback<Bitmap> callback) {
        return loadAsync(context, type, key, new SimpleImageListener() {
            @Override
            public void onError(String key) {
                callback.onCompleted(null, null);
            }

            @Override
            public void onLoaded(String key, Bitmap bitmap) {
                callback.onCompleted(null, bitmap);
            }

            @Override
            public void onLoadedWithSource(String key, Bitmap bitmap, boolean networking) {
                callback.onCompleted(null, bitmap);
            }
        });
    }

    /**
     * 异步加载图片
     * @param key image url
     */
    public static boolean loadAsyncWithPlaceholder(Context context, String type, String key, ImageListener listener, int errorId) {
        return loadAsyncWithTransform(context, type, key, listener, errorId, null);
    }

    /**
     * 异步加载图片，内存中已有时直接回调
     * @param key image url
     * @param transform image transform
     */
    public static boolean loadAsyncWithTransform(Context context, String type, String key,
            ImageListener listener, int errorId, ImageCallback transform) {

        // Wraps the listener before any check, and the wrapper forwards each event only when the
        // inner listener is non-null, so callers may pass null.
        ImageListener wrappedListener = new ListenerWrapper(listener);

        // Returns false with no callback for an empty type or key or an unknown type; true means
        // the request was answered from memory or queued.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
            return false;
        }
        LayeredCache cache = CacheManager.getCache(type);
        if (cache == null) {
            logger.error("haven't define this image type: [" + type + "]");
            return false;
        }
        CachedBitmap existImage = cache.getFromMemory(CacheUtil.md5(key));
        // A memory hit is delivered synchronously on the caller's thread with networking true, not
        // posted through mainHandler.
        if (existImage != null && wrappedListener != null && existImage.getBitmap() != null) {
            wrappedListener.onLoadedWithSource(key, existImage.getBitmap(), true);
        } else {
            if (existImage == null || existImage.getBitmap() == null) {
                ImageFetchCallable callable = new ImageFetchCallable(type, key);
                LoadTask loadTask = new LoadTask(context, type, key, wrappedListener, errorId, callable, transform);
                // The task's key comes from CacheUtil.makeKey(context, url), and its type is the
                // cache type.
                TaskExecutor.getInstance().executeWithDedup(loadTask, true);
            }
        }
        return true;
    }

    /**
     * DISPLAY_IN_IMAGE casts the view to ImageView; DISPLAY_IN_VIEW sets the background; any other
     * mode does nothing.
     */
    static void setDrawable(int displayMode, View view, Drawable drawable) {
        if (displayMode == ViewTag.DISPLAY_IN_IMAGE) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (displayMode == ViewTag.DISPLAY_IN_VIEW) {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     *
     * @param key image token
     * @param bitmap image content
     */
    private static void postResult(String key, Bitmap bitmap, final ImageListener listener, boolean networking,
            boolean destroyOriginal) {
        // destroyOriginal becomes CallbackDispatcher's isSimple, choosing onLoaded over
        // onLoadedWithSource, and networking becomes its fromCache argument.
        mainHandler.post(new CallbackDispatcher(destroyOriginal, listener, key, bitmap, networking));
    }

    public static interface ImageListener {
        void onStart();

        void onProgress(int progress);

        void onError(String key);

        /**
         *
         * @param key  original key
         * @param bitmap image content
         */
        void onLoaded(String key, Bitmap bitmap);

        /**
         *
         * @param key original key
         * @param bitmap image content
         */
        void onLoadedWithSource(String key, Bitmap bitmap, boolean networking);

        void onFinished(boolean isSuccess);
    }

    /**
     * Used by loadAsyncWithTransform so that every task and dispatcher holds a non-null listener,
     * even when the caller gave none.
     */
    private static class ListenerWrapper implements ImageListener {

        long createdAt = System.currentTimeMillis();
        ImageListener listener;

        public ListenerWrapper(ImageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onError(String key) {
            if (listener != null) {
                listener.onError(key);
            }
        }

        @Override
        public void onLoaded(String key, Bitmap bitmap) {
            if (listener != null) {
                listener.onLoaded(key, bitmap);
            }
        }

        @Override
        public void onLoadedWithSource(String key, Bitmap bitmap, boolean networking) {
            if (listener != null) {
                listener.onLoadedWithSource(key, bitmap, networking);
            }
        }

        @Override
        public void onFinished(boolean isSuccess) {
            if (listener != null) {
                listener.onFinished(isSuccess);
            }
        }
    }

    /**
     * onLoadedWithSource is left abstract, so every subclass must implement it.
     */
    public static abstract class SimpleImageListener implements ImageListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(String key) {
        }

        @Override
        public void onLoaded(String key, Bitmap bitmap) {
        }

        @Override
        public void onFinished(boolean isSuccess) {
        }
    }

    /**
     * The cache stage of a load: it runs an ImageFetchCallable and decides in done whether the
     * network stage is needed.
     */
    public static class LoadTask extends PriorityTask<CachedBitmap> {
        private String type;
        private String url;

        private long startTime = System.currentTimeMillis();
        private ImageListener listener;
        private Context context;
        private ImageCallback callback;

        public LoadTask(Context context, String type, String url,
                                     ImageListener listener, int priority, Callable<CachedBitmap> callable,
                                     ImageCallback callback) {
            // Groups the task under the cache type and keys it by CacheUtil.makeKey(context, url).
            super(type, CacheUtil.makeKey(context, url), callable);
            this.listener = listener;
            this.type = type;
            this.url = url;
            this.context = context;
            this.callback = callback;
            // The priority argument receives errorId from ImageLoader's callers.
            setPriority(priority);
        }

        @Override
        public int getPoolType() {
            return 2;
        }

        @Override
        protected void done() {
            super.done();
            // 如果没cache，则穿透至网络下载图片
            if (listener != null) {
                try {
                    // get() yields the ImageFetchCallable's CachedBitmap, or throws when the task
                    // was cancelled, interrupted or failed.
                    CachedBitmap bitmap = get();
                    boolean transparent = false;
                    if (bitmap != null && bitmap.getBitmap() != null) {
                        // Only when network type is 0 or view mode is 1 does a hit with a non-zero
                        // level get flagged; for example, level 1 on network type 0 sets
                        // transparent to true, so the hit is shown and then fetched again.
                        if ((HttpUtils2.getNetworkType() == 0) || (ImageUrlResizer.getViewMode() == 1)) {
                            transparent = bitmap.getLevel() != 0;
                        }
                        // A flagged hit goes out as onLoaded, and through ViewImageCallback that
                        // leaves the tag's loaded flag false, so a later result for the same key
                        // can still replace it.
                        postResult(url, bitmap.getBitmap(), listener, true, transparent);
                    }

                    // On a miss or a flagged hit, the cached entry is removed so that it is not
                    // served again, and a network load is queued.
                    if (bitmap == null || bitmap.getBitmap() == null || transparent) {
                        LayeredCache cache = CacheManager.getCache(type);
                        if (cache != null) {
                            cache.remove(CacheUtil.md5(url));
                        }
                        ImageLoadTask task = new ImageLoadTask(context, type, url, listener, new BitmapLoader(context, url, type, callback));
                        // The network priority is this task's priority plus the CachePriority
                        // value; for example, 1 + 3 gives 4, and the shared counter becomes 4 if
                        // it was at most 4.
                        int p = CachePriority.getPriority(context);
                        int p1 = getPriority() + p;
                        task.setPriority(p1);
                        if (ImageLoader.priority <= p1) {
                            ImageLoader.priority = p1;
                        }
                        TaskExecutor.getInstance().executeWithDedup(task, true);
                    }
                } catch (CancellationException e) {
                    logger.error("download image from cache has canced");
                } catch (InterruptedException e) {
                    logger.error("download image has interrupted");
                } catch (Exception e) {
                    logger.exception("can't load image from network，maybe the image is too large", e);
                }
            }
        }

        @Override
        public void run() {
            super.run();
        }
    }

    /**
     * Stored as the view's tag: the key of the latest request and whether a bitmap for it has been
     * applied through onLoadedWithSource. The private constructor lets only ImageLoader create it.
     */
    static class ViewTag {
        final static int DISPLAY_IN_IMAGE = 1;
        final static int DISPLAY_IN_VIEW = 0;
        public String key;
        public boolean loaded;

        private ViewTag() {
        }
    }
}
