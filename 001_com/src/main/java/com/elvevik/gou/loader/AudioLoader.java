package com.elvevik.gou.loader;

import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.helper.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a voice clip into the app's cache directory (once per URL) and reports the local file.
 */
public class AudioLoader {

    public static void load(final String url, final AudioListener listener) {
        listener.onLoadStart();
        new Thread(new Runnable() {
            public void run() {
                File file = new File(new File(AppUtils.getAppContext().getCacheDir(), "audio"), CacheUtil.md5(url));
                boolean loaded = file.exists() || download(url, file);
                report(url, loaded ? file.getAbsolutePath() : null, listener);
            }
        }).start();
    }

    private static boolean download(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            return false;
        }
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
