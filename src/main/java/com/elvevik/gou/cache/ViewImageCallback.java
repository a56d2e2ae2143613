/*
 * Listener that loadInto attaches to bind results to a view. Start, progress, error and finish
 * events go to the optional ImageCallback. A bitmap is applied only when the view's current
 * ViewTag key equals the result key, ignoring case, so a view reused for another URL ignores late
 * results. The callback may transform the bitmap first, and the display mode in type decides
 * whether it becomes the image or the background.
 */
package com.elvevik.gou.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

final class ViewImageCallback extends ImageLoader.SimpleImageListener {
    final View view;
    final ImageCallback callback;
    final int type;
    final Context context;

    ViewImageCallback(View view, ImageCallback callback, int type, Context context) {
        this.view = view;
        this.callback = callback;
        this.type = type;
        this.context = context;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onLoadStart();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onError(String key) {
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onLoaded(String key, Bitmap bitmap) {
        // Applies the bitmap without marking the tag loaded, then reports progress 100 to the
        // callback.
        ImageLoader.ViewTag oldTag = (ImageLoader.ViewTag) view.getTag();
        if (oldTag != null && key.equalsIgnoreCase(oldTag.key)) {
            Bitmap source = bitmap;
            if (callback != null) {
                source = callback.transform(source);
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), source);
            ImageLoader.setDrawable(type, view, drawable);
            onProgress(100);
        }
    }

    @Override
    public void onLoadedWithSource(String key, Bitmap bitmap, boolean networking) {
        ImageLoader.ViewTag oldTag = (ImageLoader.ViewTag) view.getTag();
        if (oldTag != null && key.equalsIgnoreCase(oldTag.key)) {
            Bitmap source = bitmap;
            if (callback != null) {
                source = callback.transform(source);
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), source);
            ImageLoader.setDrawable(type, view, drawable);
            // Marking the tag loaded makes loadInto skip later requests for the same key; memory
            // hits also pass networking as true, so they reach onFinished too.
            oldTag.loaded = true;
            if (networking) {
                onFinished(networking);
            }
        }
    }

    @Override
    public void onFinished(boolean isSuccess) {
        if (callback != null) {
            callback.onFinished(isSuccess);
        }
    }
}
