package com.elvevik.gou.loader;

import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.DownloadHelper;

import java.io.File;

/**
 * Fetches a voice clip into the app's cache directory (once per URL) and reports the local file.
 */
public class AudioLoader {

    public static void load(final String url, final AudioListener listener) {
        listener.onLoadStart();
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                File dir = new File(AppUtils.getAppContext().getCacheDir(), "audio");
                String name = CacheUtil.md5(url);
                File file = new File(dir, name);
                // fetched under another name first, so a clip cut off halfway is never taken as loaded
                boolean loaded = file.exists()
                        || DownloadHelper.downloadToFile(AppUtils.getAppContext(), url, dir.getPath(), name + ".part")
                        && new File(dir, name + ".part").renameTo(file);
                report(url, loaded ? file.getAbsolutePath() : null, listener);
            }
        });
    }

    private static void report(final String url, final String filePath, final AudioListener listener) {
        AppUtils.runOnMainThread(new Runnable() {
            public void run() {
                if (filePath != null) {
                    listener.onLoadSuccess(url, filePath);
                } else {
                    listener.onLoadFailed(url);
                }
                listener.onLoadEnd();
            }
        });
    }
}
