/*
 * Offers two static download paths: startDownload checks the url and hands it to a DownloadTask,
 * which runs in the background with a notification, while downloadToFile fetches a URL
 * synchronously into destDir/fileName and returns whether it succeeded. downloadToFile first makes
 * sure the directory exists and removes any old copy of the file. It then streams the body in 8 KB
 * chunks, deletes the partial file on any failure, and closes its streams and cancels the HTTP
 * executor in the finally block.
 */
package com.elvevik.gou.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvevik.gou.cache.CacheManager;
import com.elvevik.gou.http.DefaultHttpExecutor;
import com.elvevik.gou.http.HttpExecutor;
import com.elvevik.gou.http.HttpRequest;
import com.elvevik.gou.http.HttpResponse2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadHelper {
    /**
     * Computed once when the class loads; this is the same SD card folder that DownloadTask uses
     * for downloads that carry no update info.
     */
    public static final String downloadDir =
            FileStorage.getSdCardPath() + File.separator + "elvevik" + File.separator + "apk";
    private static final Logger logger = LoggerFactory.getLogger("download");

    /**
     * 启动APK下载任务
     *
     * @param url url
     */
    public static void startDownload(Context context, final String url, String description) {
        // For a null or empty url only the toast is shown, through the application context, and no
        // task is created.
        if(TextUtils.isEmpty(url)){
            Toast.makeText(AppUtils.getAppContext().getApplicationContext(), "对不起，下载失败，无效的下载链接", Toast.LENGTH_SHORT).show();
        } else {
            logger.debug("start to download apk：" + url);
            // A null UpdateInfo makes the task store the file under the SD card folder, named by
            // the md5 of the url, and install it through the system package installer.
            new DownloadTask(context, url, description, null).start2();
        }
    }

    @SuppressWarnings("all")
    public static boolean downloadToFile(Context context, String url, String destDir, String fileName) {
        boolean result = false;
        // 删除下载目录中原有文件
        {
            // The folder is created before any stream opens so that the later FileOutputStream has
            // a parent directory, and the old file is deleted so a stale copy cannot look like a
            // finished download.
            File dir = new File(destDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(destDir, fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        InputStream is = null;
        FileOutputStream fos = null;
        HttpExecutor executor = null;
        try {
            HttpRequest request = new HttpRequest(url);
            executor = new DefaultHttpExecutor();
            HttpResponse2 response = executor.execute(context, request);
            // A null response returns false before any file is opened; the finally block still
            // runs and cancels the executor.
            if (response == null) {
                return result;
            }
            int code = response.getStatusCode();
            // Only status 200 writes a file. Any other code is logged and returns false, and
            // because the old file was already removed, nothing is left on disk.
            if (code == 200) {
                is = response.getStream();
                fos = new FileOutputStream(new File(destDir, fileName));
            } else {
                logger.error("connect server success，but receive errorcode，errorcode["
                        + code
                        + "]，url["
                        + request.getUrl() + "]");
                return result;
            }

            int hasRead = 0;
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at end of stream, and also on a zero-length
            // read.
            while ((hasRead = is.read(buf)) > 0) {
                fos.write(buf, 0, hasRead);
            }
            fos.flush();
            logger.debug("download file success，file：" + fileName);
            result = true;
        } catch (OutOfMemoryError e) {
            CacheManager.clearMemoryAll();
            System.gc();
            result = false;
            File file = new File(destDir, fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            logger.exception("download file error", e);
            File file = new File(destDir, fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
            result = false;
        } finally {
            // Close failures are ignored so that the result chosen above is returned unchanged;
            // the executor is cancelled only after both streams are closed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
            }
            if (executor != null) {
                executor.cancel();
            }
        }

        return result;
    }
}
