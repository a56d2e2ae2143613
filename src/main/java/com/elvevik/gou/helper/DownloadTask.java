/*
 * Downloads an APK on a worker thread, shows progress in a custom notification, and then installs
 * it. start2 runs canStartDownload on the calling thread, adds the url to the static
 * downloadingUrls set, and starts DownloadRunnable, which calls downloadApk and then
 * cleanDownloadDir. The worker reports back through DownloadHandler: message 101 removes the url
 * from the set, and message 100 runs installAfterDownload. Whether updateInfo is null decides the
 * file name, the folder (SD card or app files dir), where free space is measured, and the install
 * route (system installer or PatchInstaller).
 */
package com.elvevik.gou.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvevik.gou.R;
import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.http.DefaultHttpExecutor;
import com.elvevik.gou.http.HttpRequest;
import com.elvevik.gou.http.HttpResponse2;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.UpdateRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class DownloadTask {

    private static final Logger logger = LoggerFactory.getLogger("download");
    /**
     * The current time in milliseconds is cast to int, which can be negative, and Math.abs makes
     * it non-negative; this id is used for every notify and cancel of this task.
     */
    private int notificationId;
    /**
     * Shared by all tasks; a url stays here from start2 until message 101 is handled, so a second
     * start2 for the same url is refused meanwhile.
     */
    private static Set<String> downloadingUrls = new HashSet<String>();
    Context context;
    String url;
    UpdateRequest.UpdateInfo updateInfo;
    Handler handler;
    private String fileName;
    private NotificationManager notificationManager;
    private Notification notification;
    private String description;

    public DownloadTask(Context context, String url, String description, UpdateRequest.UpdateInfo updateInfo) {
        // If the update has an incremental package and PatchInstaller.hasPatch is true, the patch
        // url replaces the full url; this replaced url is the one stored, downloaded and tracked
        // in downloadingUrls.
        if(updateInfo != null && updateInfo.sizeofIncrement > 0 && !TextUtils.isEmpty(updateInfo.urlIncrement) && PatchInstaller.hasPatch(context)){
            url = updateInfo.urlIncrement;
        }
        this.url = url;
        this.description = description;
        this.context = context;

        this.updateInfo = updateInfo;
        // Handler() binds to the Looper of the thread running this constructor, so handleMessage
        // runs there rather than on the download thread.
        handler = new DownloadHandler();

        notificationId = Math.abs((int)System.currentTimeMillis());
        // Update downloads share one fixed name, so each update replaces the last. Other downloads
        // use md5(url).apk, which is the name hasDownloadedApk looks for.
        fileName = updateInfo != null ? "elvevik_guangtaobao.apk" : CacheUtil.md5(url) + ".apk";
        notificationManager = ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE));

        notification = new Notification(android.R.drawable.stat_sys_download, "开始下载", 1L);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (TextUtils.isEmpty(this.description)) {
            this.description = "美丽购：一个应用正在下载";
        }
        // The custom layout's progress bar starts at 0 of 100; downloadApk later updates this same
        // RemoteViews instance in place.
        RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.mlg_download_notification);
        contentView.setProgressBar(R.id.progress_bar, 100, 0, false);
        contentView.setTextViewText(R.id.progress_text, "0%");
        contentView.setTextViewText(R.id.title, "title");
        contentView.setTextViewText(R.id.description, this.description);
        notification.contentView = contentView;

        notification.contentView.setImageViewResource(R.id.appIcon, R.drawable.mlg_app_statusbar_logo);

    }

    public DownloadTask(Context context, UpdateRequest.UpdateInfo update) {
        this(context, update.url, "口袋购物更新包下载", update);
    }

    /**
     * ACTION_VIEW with the package-archive MIME type passes the file to the system installer;
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the application context,
     * not from an Activity.
     */
    public static void installApk(File file) {
        // 通过Intent安装APK文件
        Uri uri = Uri.fromFile(file);
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        AppUtils.getAppContext().startActivity(localIntent);
    }

    /**
     * 检测是否有已下载的APK
     *
     * @return true：有；false：没有
     */
    public static boolean hasDownloadedApk(String url) {
        // Only the SD card folder with the md5 name is checked, which matches downloads made
        // without update info.
        String path = FileStorage.getSdCardPath() + File.separator + "elvevik" + File.separator + "apk";
        File file = new File(path, CacheUtil.md5(url) + ".apk");

        return file.exists();
    }

    /**
     * 下载APK
     *
     * @param url apk的下载链接
     * @return true:下载成功；false：下载失败
     */
    final boolean downloadApk(String url) {
        // 返回结果
        boolean result = false;

        //url校验
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        //先删除已存在的文件
        File oldFile = new File(getDownloadDir(), fileName);
        if (oldFile != null) {
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }

        // http获取下载流
        InputStream is = null;
        // 下载的字节数据存储流
        ByteArrayOutputStream baos = null;

        try {
            HttpRequest request = new HttpRequest(url);
            DefaultHttpExecutor executor = new DefaultHttpExecutor();
            HttpResponse2 response = executor.execute(AppUtils.getAppContext(), request);

            if (response.getStatusCode() == 200) {
                is = response.getStream();
                baos = new ByteArrayOutputStream();

                // 获取下载的字节大小
                long filelength = response.getContentLength();
                int len = 0;
                long readlen = 0;
                int i = 0;
                byte[] bb = new byte[8 * 1024];

                while ((len = is.read(bb)) > 0) {
                    //将下载的数据流暂存在ByteArrayOutputStream中，并每隔1M左右，将流的数据存入文件
                    baos.write(bb, 0, len);
                    // The buffer is written to disk once it holds more than 1 MB, which keeps
                    // memory use to about 1 MB plus one 8 KB read. With full 8192-byte reads, 128
                    // reads make exactly 1,048,576 bytes, which is not over the limit, so the
                    // first write happens on the 129th read.
                    if (baos.size() > 1024L * 1024L) {
                        FileStorage.saveFile(getDownloadDir(), fileName, baos.toByteArray(), true);
                        baos.close();
                        baos = new ByteArrayOutputStream();
                    }

                    readlen += len;
                    // i is checked before it is incremented, so the notification refreshes on the
                    // 1st, 51st, 101st read and so on. Example: 5,242,880 bytes read of 10,485,760
                    // gives (5,242,880 × 100) / 10,485,760 = 50%.
                    if (i++ % 50 == 0) {
                        // 更新状态栏下载进度
                        int progress = filelength > 0 ? (int)((readlen * 100f) / filelength) : 0;
                        notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
                        notification.contentView.setTextViewText(R.id.progress_text, String.valueOf(progress) + "%");

                        // A new one-shot broadcast PendingIntent is attached on each refresh, so
                        // tapping the notification sends this action.
                        Intent intent = new Intent("com.android.elvevik.updateversion");
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                                PendingIntent.FLAG_ONE_SHOT);

                        notification.contentIntent = pendingIntent;
                        notificationManager.notify(notificationId, notification);
                    }
                } // while

                // 最终保存byteArrayOutputStream的数据
                FileStorage.saveFile(getDownloadDir(), fileName, baos.toByteArray(), true);

                // 下载成功
                result = true;
                notification.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
                notification.contentView.setTextViewText(R.id.progress_text, String.valueOf(100) + "%");
                notification.contentView.setTextViewText(R.id.description, "下载完成");
                notification.icon = android.R.drawable.stat_sys_download_done;
                notificationManager.notify(notificationId, notification);
                // Message 101 is queued before DownloadRunnable sends 100, and the handler runs
                // them in that order, so the url is out of downloadingUrls before installing
                // starts.
                handler.sendEmptyMessage(101);
            } else {
                // 错误日志记录
                logger.error("download apk[" + url + "] error，response code：" + response.getStatusCode());
                // 移除正在下载的标记，以便重新下载
                handler.sendEmptyMessage(101);
            }
        } catch (Exception e) {
            // 错误信息记录日志
            logger.exception("download apk file error", e);
            // 删除已存储部分文件
            File file = new File(getDownloadDir(), fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
            // 移除status bar的下载进度
            notificationManager.cancel(notificationId);
            PushScheduler.runOnMainThread(new FailureToastRunnable(this));
            handler.sendEmptyMessage(101);
        } finally {
            // Close errors are ignored so they cannot replace the result already chosen.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    private String getPrepareMessage() {
        String message = "正准备下载";
        // This is the same test the constructor uses to switch to the patch url, so the toast
        // marks the download as incremental exactly when the patch file is the one fetched.
        if(updateInfo != null && updateInfo.sizeofIncrement > 0 && !TextUtils.isEmpty(updateInfo.urlIncrement) && PatchInstaller.hasPatch(context)){
            message+="增量";
        }
        message+="升级文件";

        return message;
    }

    /**
     * 下载任务执行后，顺带执行清理超过7天的文件
     */
    private void deleteExpiredFile(String filename) {
        // Only names ending in .apk are considered; other files in the folder are left alone.
        if (filename.endsWith(".apk")) {
            try {
                if (!TextUtils.isEmpty(filename)) {
                    // 时间戳存储变量
                    long time;
                    // File.lastModified returns 0 for a missing file, which passes the age test,
                    // but the exists check below stops any delete in that case.
                    time = new File(getDownloadDir(), filename).lastModified();

                    // 删除时间判断
                    long now = System.currentTimeMillis();
                    // 是否大于7天
                    if (now - time > 1000L * 60L * 60L * 24L * 7L) {
                        File file = new File(getDownloadDir(), filename);
                        // 删除
                        if (file != null && file.exists()) {
                            file.delete();
                            logger.error("has delete a older file");
                        }
                    }
                }
            } catch (Exception e) {
                // 防止读取文件信息出错
            }
        }
    }

    /**
     * Checks run in order: empty url, url already downloading, SD card mounted (only needed
     * without update info), then at least 1 MB free. The first check that fails shows its own
     * toast and returns false.
     */
    private boolean canStartDownload() {
        boolean canStartDownload = true;
        // url 校验
        if (TextUtils.isEmpty(this.url)) {
            Toast.makeText(this.context, "下载链接无效，下载失败……", Toast.LENGTH_SHORT).show();
            canStartDownload = false;
        } else if (downloadingUrls.contains(url)) {
            Toast.makeText(this.context, "该应用正在下载……", Toast.LENGTH_SHORT).show();
            canStartDownload = false;
        } else if (updateInfo == null && !FileStorage.isSdCardMounted()) {
            // SDCard检查
            Toast.makeText(context, "SD卡未准备好，请插入SD卡后重试", Toast.LENGTH_SHORT).show();
            canStartDownload = false;
        } else {
            // 文件夹校验
            File dir = new File(getDownloadDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Free space is measured on the same storage that getDownloadDir picks for this task.
            File baseFile = updateInfo == null ? Environment.getExternalStorageDirectory() : context.getFilesDir();
            StatFs statFs = new StatFs(baseFile.getPath());
            // The product is computed in long so it cannot overflow int. Example: 4096-byte blocks
            // × 200 free = 819,200 bytes, which is under 1,048,576, so the download is refused.
            if ((long) statFs.getBlockSize() * statFs.getAvailableBlocks() < 1024L * 1024L) {
                Toast.makeText(context, "磁盘空间不足，请删除部分文件后重试", Toast.LENGTH_SHORT).show();
                canStartDownload = false;
            }
        }

        return canStartDownload;
    }

    /**
     * Update packages go to the app's private files dir; all other downloads go to the shared SD
     * card folder.
     */
    private String getDownloadDir() {
        String dir = FileStorage.getSdCardPath() + File.separator + "elvevik" + File.separator + "apk";
        if (updateInfo != null) {
            dir = context.getFilesDir().getAbsolutePath() + File.separator + "apk";
        }

        return dir;
    }

    /**
     * This runs on the handler's thread once message 100 arrives; the progress notification is
     * cancelled first in both the install and the reject branch.
     */
    private void installAfterDownload() {
        try {
            //移除state bar的下载进度
            notificationManager.cancel(notificationId);
            if(updateInfo != null && updateInfo.updateType == 2) {
                ElveVikApplication.sendExitBroadcast();
            }
            File downloadFile = new File(getDownloadDir(), fileName);
            // Update files must match either the full size or the incremental size exactly.
            // Example: sizeof 10,000,000 and a 9,999,000-byte file match neither, so the file is
            // deleted and a toast is shown. Downloads without update info skip this size check.
            if (downloadFile.exists() && (updateInfo == null || updateInfo.sizeof == downloadFile.length() || updateInfo.sizeofIncrement == downloadFile.length())) {
                if (updateInfo != null) {
                    PatchInstaller.applyUpdate(downloadFile, updateInfo);
                } else {
                    installApk(downloadFile);
                }
            } else {
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                Toast.makeText(context, "下载升级文件失败，请稍候重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            logger.exception("install download apk file error", e);
        }
    }

    /**
     * Each name in the download folder goes to deleteExpiredFile; the file just downloaded has a
     * fresh modification time, so it is kept.
     */
    final void cleanDownloadDir() {
        String apkPath = getDownloadDir();
        File dir = new File(apkPath);
        if (dir != null && dir.exists()) {
            String[] fileNames = dir.list();
            String fileName;
            for (int i = 0; i < fileNames.length; i++) {
                fileName = fileNames[i];
                deleteExpiredFile(fileName);
            }
        }
    }

    // 开始下载
    public void start2() {
        // The url is added before the thread starts, so a second start2 call made before the
        // worker begins is already refused as a duplicate.
        if (canStartDownload()) {
            downloadingUrls.add(url);
            Toast.makeText(context, updateInfo!=null?getPrepareMessage():"正准备下载……", Toast.LENGTH_SHORT).show();
            new Thread(new DownloadRunnable(this)).start();
        }
    }

    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 101 clears the in-progress mark and is sent from each branch of downloadApk after
            // its url check; 100 is sent only by DownloadRunnable on success.
            switch (msg.what) {
                case 101:
                    downloadingUrls.remove(url);
                    break;
                case 100:
                    installAfterDownload();
                    break;
                default:
                    break;
            }
        }
    }
}
