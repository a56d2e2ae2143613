/*
 * Starts background syncs of the baby collection and followed shops for the signed-in user. Each
 * request first asks ReportManager about pending reports. With none, the sync starts at once;
 * otherwise a SyncHandler message goes to ReportManager.startSync, and the sync starts when that
 * message is handled. A start needs a false in-progress flag and a non-empty current user id, then
 * queues a task on TaskExecutor. buildBabyParams and buildShopParams turn locally stored ids into
 * an MD5 checksum plus fixed paging fields for the check request.
 */
package com.elvevik.gou.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract.BabyCollectionColumns;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.report.ReportManager;

import java.util.HashMap;
import java.util.Map;

public final class SyncManager {

    static final Logger log = LoggerFactory
            .getLogger("elvevik");
    /**
     * The start methods check these flags; while one is true, that start is skipped and only
     * logged.
     */
    static boolean babySyncing = false;
    static boolean shopSyncing = false;

    private static Handler syncHandler = new SyncHandler();

    /**
     * Nothing is requested unless a Fenvolin user id is present.
     */
    public static void syncAll() {
        String userId = AccountHelper.getFenvolinUserId(AppUtils.getAppContext());
        if (!TextUtils.isEmpty(userId)) {
            requestBabySync(AppUtils.getAppContext());
            requestShopSync(AppUtils.getAppContext());
        }
    }

    public static void requestBabySync(Context context) {
        if (!ReportManager.hasPendingReports(context)) {
            startBabySync();
        } else {
            ReportManager.startSync(context,
                    syncHandler.obtainMessage(SyncHandler.MSG_BABY));
        }
    }

    public static void startShopSync() {
        if (shopSyncing) {
            log.debug("shop is syncing");
        } else {
            Context context = AppUtils.getAppContext();
            if (hasShopSelected(context)) {
                TaskExecutor.getInstance().execute(new ConfigFetchTask(context));
            }
        }
    }

    public static void requestShopSync(Context context) {
        if (!ReportManager.hasPendingReports(context)) {
            startShopSync();
        } else {
            ReportManager.startSync(context,
                    syncHandler.obtainMessage(SyncHandler.MSG_SHOP));
        }
    }

    /**
     * Baby ids are read newest first by _id DESC and joined with tabs, e.g. rows "a" and "b" give
     * "a\tb", which is then hashed with MD5. No rows give an empty checksum. The range 0 to 999
     * and apiv "13" are fixed.
     */
    static Map<String, String> buildBabyParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder ids = new StringBuilder();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(BabyCollectionColumns.CONTENT_URI,
                new String[] { "baby_id" }, null, null,
                "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The tab goes before every id except the first, so the joined text has no leading
                // or trailing tab.
                if (!cursor.isFirst()) {
                    ids.append("\t");
                }
                ids.append(cursor.getString(0));
            }
            cursor.close();
        }
        if (ids.length() == 0) {
            params.put("checkSum", "");
        } else {
            params.put("checkSum", CacheUtil.md5(ids.toString()));
        }
        params.put("startPos", "" + 0);
        params.put("endPos", "" + 999);
        params.put("apiv", "13");
        return params;
    }

    static void startBabySync() {
        if (babySyncing) {
            log.debug("baby is syncing");
        } else {
            Context context = AppUtils.getAppContext();
            if (hasShopSelected(context)) {
                TaskExecutor.getInstance().execute(new BabySyncTask(context));
            }
        }
    }

    /**
     * Same scheme as buildBabyParams, but over the app_name values in the concern table.
     */
    static Map<String, String> buildShopParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder ids = new StringBuilder();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ConcernColumns.CONTENT_URI,
                new String[] { "app_name" }, null, null,
                "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!cursor.isFirst()) {
                    ids.append("\t");
                }
                ids.append(cursor.getString(0));
            }
            cursor.close();
        }
        if (ids.length() == 0) {
            params.put("checkSum", "");
        } else {
            params.put("checkSum", CacheUtil.md5(ids.toString()));
        }
        params.put("startPos", "" + 0);
        params.put("endPos", "" + 999);
        params.put("apiv", "13");
        return params;
    }

    /**
     * True when AccountHelper reports a non-empty current user id.
     */
    private static boolean hasShopSelected(Context context) {
        String shop = AccountHelper.getCurrentUserId(context);
        return !TextUtils.isEmpty(shop);
    }
}
