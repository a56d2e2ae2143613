/*
 * Reacts to package broadcasts for a companion app whose package name contains
 * AppConfig.packageName, but only while this app is not itself that package. On an install it
 * removes the shortcut, stops the push service, sends an exit broadcast in debug mode, and
 * schedules an install report after a random delay. On a removal it schedules an uninstall report
 * the same way. Each report is skipped when the other app's preference provider says that key was
 * already reported; otherwise the event goes through LoggerFactory.initialize and the key is
 * stored as true in PreferenceStore. A custom action installs an APK from a file path extra.
 */
package com.elvevik.gou.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elvevik.gou.R;
import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.DownloadTask;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.igexin.sdk.PushManager;

import java.io.File;

public class BindReceiver extends BroadcastReceiver {
    private static Logger logger = LoggerFactory.getDefaultLogger();

    /**
     * Gives a delay in [0, 3000) milliseconds, truncated by the int cast; for example,
     * Math.random() of 0.42 gives 1260.
     */
    private long randomDelay() {
        return (int) (Math.random() * 3000);
    }

    /**
     * Runs on the delayed Handler callback; the event is sent and the local "add_report" flag is
     * set only when the other client has not already reported it.
     */
    private void reportInstall(Context context) {
        if (hasReportedByOther("add_report")) {
            logger.debug("received app install，but reported by other");
        } else {
            LoggerFactory.initialize(context, R.string.umeng_event_app_add);
            PreferenceStore.putBoolean("add_report", true);
            logger.debug("received app install");
        }
    }

    /**
     * 查询其它客户端是否已上报，防数据重复上报
     * @param key 上报的key
     */
    private boolean hasReportedByOther(String key) {
        // 只有其它渠道的程序上报了，本程序不上报
        boolean hasReported = false;
        // Any failure, such as no provider, a denied permission or a failed query, is swallowed,
        // so the method returns false and the caller reports itself.
        try {
            Context context = AppUtils.getAppContext();
            // Asks AppUtils.findProvider with the read-setting permission name and "bind." plus
            // this app's package name; a null result or an empty authority means nothing was
            // reported.
            ProviderInfo info = AppUtils.findProvider(context,
                    "com.elvevik.gou.permission.readsetting", "bind." + context.getPackageName());
            if (info != null && !TextUtils.isEmpty(info.authority)) {
                String uriString = "content://" + info.authority + "/preference";
                Uri uri = Uri.parse(uriString);
                Cursor cursor = context.getContentResolver().query(uri, new String[] {
                        "value"
                }, "name='" + key + "'", null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Only the first row is read, and any text other than "true" (ignoring
                        // case) parses as false.
                        hasReported = Boolean.parseBoolean(cursor.getString(0));
                        logger.debug("has report by other：" + hasReported);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return hasReported;
    }

    /**
     * Mirrors reportInstall but uses the "remove_report" key and the app-remove event.
     */
    final void reportUninstall(Context context) {
        if (hasReportedByOther("remove_report")) {
            logger.debug("received app unstall，but reported by other");
        } else {
            LoggerFactory.initialize(context, R.string.umeng_event_app_remove);
            PreferenceStore.putBoolean("remove_report", true);
            logger.debug("received app unstall");
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Expects a data string such as "package:com.x" and strips the prefix to leave "com.x".
        String packageName = intent.getDataString().replaceAll("package:", "");
        // The match is a substring test, so any package name containing AppConfig.packageName
        // qualifies; the last test keeps the companion app itself from reacting to its own
        // install.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) && !TextUtils.isEmpty(packageName)
                && packageName.indexOf(AppConfig.packageName) != -1
                && !AppConfig.packageName.equals(context.getPackageName())) {
            ShortcutHelper.removeShortcut(context);
            // 关闭推送
            PushManager.getInstance().stopService(AppUtils.getAppContext());
            // 关闭其它activity
            if (AppConfig.isDebugMode()) {
                ElveVikApplication.sendExitBroadcast();
            }
            // 随机延时上报
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportInstall(context);
                }
            }, randomDelay());
            logger.debug("bind app has installed");
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !TextUtils.isEmpty(packageName)
                && packageName.indexOf(AppConfig.packageName) != -1
                && !AppConfig.packageName.equals(context.getPackageName())) {
            // 随机延时上报
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportUninstall(context);
                }
            }, randomDelay());
        } else if (action.equals("com.elvevik.bind.install")) {
            // A missing or empty path, or a file that does not exist, makes this action do
            // nothing.
            String filePath = intent.getStringExtra("filePath");
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    DownloadTask.installApk(file);
                }
            }
        }
    }
}
