package com.elvevik.gou.helper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.provider.FenvolinContract.BabyCollectionColumns;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels.ProductReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites: followed shops in the concern table and collected products in the
 * baby_collection table. Every add and remove is also queued for upload through ReportManager, and
 * SyncManager later replaces both tables with the server's lists.
 */
public final class FavoriteStore {

    static final Logger log = LoggerFactory.getLogger("elvevik");

    /**
     * A followed shop. Serializable because it travels through the login screen and comes back as
     * the data of the caller's handler.
     */
    public static class ShopFavorite implements Serializable {
        public String appName;
        public String shopUrl;
        public String description;
        public String entranceName;
        public String platformLog;
        public String platformName;
        public int shopGrade;
        public int shopType;
        public int score;
    }

    /**
     * A collected product. extra holds the request id the product was listed under.
     */
    public static class BabyFavorite implements Serializable {
        public String babyId;
        public String babyUrl;
        public String shopUrl;
        public String shopName;
        public String subAppName;
        public String subAppLabel;
        public String babyPrice;
        public String extra;
        public int babyIsPreference;
        public int babyIsOffline;
    }

    /**
     * Favourites are kept per account. Without a logged-in user nothing is stored: a dialog offers
     * the login screen, which hands the favourite back to handler under requestCode, and false is
     * returned. The context must be able to show a dialog.
     */
    private static boolean needsLogin(Context context, Handler handler, int requestCode,
            Serializable favorite) {
        if (!TextUtils.isEmpty(AccountHelper.getFenvolinUserId(context))) {
            return false;
        }
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
        builder.setMessage("登录后才能收藏");
        builder.setCancelButton("取消", new EmptyClickListener());
        builder.setOkButton("登录", new MessengerClickListener(handler, context, requestCode, favorite));
        builder.build().show();
        return true;
    }

    public static boolean addShop(Context context, ShopFavorite shop, Handler handler, int requestCode) {
        if (needsLogin(context, handler, requestCode, shop)) {
            return false;
        }
        List<ShopFavorite> shops = new ArrayList<ShopFavorite>();
        shops.add(shop);
        return storeShops(context, shops);
    }

    /**
     * Stores shops without asking for a login (Taobao import).
     */
    public static void addShops(Context context, List<ShopFavorite> shops) {
        storeShops(context, shops);
    }

    /**
     * Replaces any row of the same shop, so a shop is followed at most once, and queues one upload
     * for all of them.
     */
    private static boolean storeShops(Context context, List<ShopFavorite> shops) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        List<String> appNames = new ArrayList<String>();
        for (ShopFavorite shop : shops) {
            ops.add(ContentProviderOperation.newDelete(ConcernColumns.CONTENT_URI)
                    .withSelection("app_name=?", new String[] { shop.appName }).build());
            ContentValues values = new ContentValues();
            values.put("app_name", shop.appName);
            values.put("shop_url", shop.shopUrl);
            values.put("description", shop.description);
            values.put("entrance_name", shop.entranceName);
            values.put("platformlog", shop.platformLog);
            values.put("platformname", shop.platformName);
            values.put("shop_grade", shop.shopGrade);
            values.put("shopType", shop.shopType);
            values.put("score", String.valueOf(shop.score));
            values.put("preference_num", 0);
            values.put("updatecount", 0);
            values.put("date", System.currentTimeMillis());
            ops.add(ContentProviderOperation.newInsert(ConcernColumns.CONTENT_URI).withValues(values).build());
            appNames.add(shop.appName);
        }
        if (!applyBatch(context, ops)) {
            return false;
        }
        ReportManager.addShops(context, appNames);
        return true;
    }

    public static void removeShop(String appName) {
        Context context = AppUtils.getAppContext();
        context.getContentResolver().delete(ConcernColumns.CONTENT_URI, "app_name=?", new String[] { appName });
        ReportManager.deleteShop(context, appName);
    }

    public static boolean addBaby(Context context, BabyFavorite baby) {
        return addBaby(context, baby, null, 0);
    }

    /**
     * Stores the product at the top of the list. When it comes without a name, BabyNameLoader
     * fetches the product's details, which fill the name in.
     */
    public static boolean addBaby(Context context, BabyFavorite baby, Handler handler, int requestCode) {
        if (needsLogin(context, handler, requestCode, baby)) {
            return false;
        }
        String name = TextUtils.isEmpty(baby.subAppName) ? baby.subAppLabel : baby.subAppName;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(BabyCollectionColumns.CONTENT_URI)
                .withSelection("baby_id=?", new String[] { baby.babyId }).build());
        ContentValues values = new ContentValues();
        values.put("baby_id", baby.babyId);
        values.put("baby_url", baby.babyUrl);
        values.put("shop_url", baby.shopUrl);
        values.put("shop_name", baby.shopName);
        values.put("sub_app_name", name);
        values.put("baby_price", baby.babyPrice);
        values.put("babay_ispreference", baby.babyIsPreference);
        values.put("babay_isoffline", baby.babyIsOffline);
        values.put("date", System.currentTimeMillis());
        ops.add(ContentProviderOperation.newInsert(BabyCollectionColumns.CONTENT_URI).withValues(values).build());
        if (!applyBatch(context, ops)) {
            return false;
        }
        ProductReport report = new ProductReport();
        report.productId = baby.babyId;
        report.reqId = baby.extra;
        report.amount = baby.babyPrice;
        ReportManager.reportProduct(context, report);
        if (TextUtils.isEmpty(name)) {
            TaskExecutor.getInstance().execute(new BabyNameLoader(baby.babyId));
        }
        return true;
    }

    public static void removeBaby(String babyId) {
        Context context = AppUtils.getAppContext();
        context.getContentResolver().delete(BabyCollectionColumns.CONTENT_URI, "baby_id=?", new String[] { babyId });
        ReportManager.deleteBabyProduct(context, babyId);
    }

    /**
     * On logout: the local lists go, the account's favourites stay on the server.
     */
    public static void clearFavorites() {
        Context context = AppUtils.getAppContext();
        context.getContentResolver().delete(ConcernColumns.CONTENT_URI, null, null);
        context.getContentResolver().delete(BabyCollectionColumns.CONTENT_URI, null, null);
    }

    /**
     * Moves the settings an older version kept in the "gou" preferences into the provider, then
     * empties them so they are moved only once.
     */
    public static void transferLegacyData() {
        PreferenceStore.migrateGouPrefs();
        AppUtils.getAppContext().getSharedPreferences("gou", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static boolean applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
        try {
            context.getContentResolver().applyBatch(FenvolinContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            log.exception("save favorite error", e);
            return false;
        }
    }
}
