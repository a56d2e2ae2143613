package com.elvevik.gou.helper;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.provider.FenvolinContract.BabyCollectionColumns;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.provider.FenvolinContract.FavMsgColumns;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels.ActionLog;
import com.elvevik.gou.server.StandInServer;
import com.elvevik.gou.server.StandInServerRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites as the item and shop pages add them, the favourites screen reads them and the sync
 * with the server keeps them; usage logs as they are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Activity activity;
    private Context context;

    /**
     * Waits for the report queue: a sync queued behind the uploads answers only once no product
     * or shop change is left to upload.
     */
    private void drainReports() throws Exception {
        final boolean[] done = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done[0] = true;
            }
        };
        ReportManager.startSync(context, handler.obtainMessage(1));
        assertTrue(waitFor(() -> done[0]));
    }

    private List<String> column(android.net.Uri uri, String[] projection, int index, String order) {
        List<String> values = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(uri, projection, null, null, order);
        while (c.moveToNext()) {
            values.add(c.getString(index));
        }
        c.close();
        return values;
    }

    /** The favourites screen's item list: BabyTabFragment's projection, order and columns. */
    private List<String> favouriteItems(int index) {
        return column(BabyCollectionColumns.CONTENT_URI, new String[] { "baby_id", "baby_url", "babay_ispreference",
                "babay_isoffline", "baby_price", "shop_name", "sub_app_name", "babay_isoffline", "_id" }, index,
                "babay_ispreference DESC,_id DESC");
    }

    /** The favourites screen's shop list: ShopListTabFragment's query. */
    private List<String> favouriteShops() {
        return column(ConcernColumns.CONTENT_URI, new String[] { "app_name", "shop_url", "shop_grade" }, 0,
                "preference_num DESC,updatetime DESC");
    }

    private int pendingLogs(String selection) {
        Cursor c = context.getContentResolver().query(UdcLogColumns.CONTENT_URI, new String[] { "_id" }, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private void logIn() {
        AccountHelper.UserInfo user = new AccountHelper.UserInfo();
        user.userId = "u1001";
        user.name = "小逛";
        AccountHelper.saveUserInfo(context, user);
    }

    /** The item page's favourite (BabyDetailFragment.toggleFavorite). */
    private boolean addItem(String id, String name, String price) {
        FavoriteStore.BabyFavorite baby = new FavoriteStore.BabyFavorite();
        baby.babyId = id;
        baby.babyUrl = "http://img.geilicdn.example/" + id + "_300x400.png";
        baby.shopName = "衣元小铺";
        baby.babyPrice = price;
        baby.babyIsPreference = 1;
        baby.subAppLabel = name;
        baby.extra = "req1";
        return FavoriteStore.addBaby(activity, baby, new Handler(Looper.getMainLooper()), 101);
    }

    /** The shop page's favourite (ShopDetailActivity.addFavorite). */
    private boolean addShop(String appName) {
        FavoriteStore.ShopFavorite shop = new FavoriteStore.ShopFavorite();
        shop.appName = appName;
        shop.shopUrl = "http://img.geilicdn.example/shop_" + appName + "_120x120.png";
        shop.description = "舒适鞋履";
        shop.entranceName = "好鞋馆";
        shop.shopGrade = 5;
        shop.shopType = 2;
        shop.platformName = "天猫";
        return FavoriteStore.addShop(activity, shop, new Handler(Looper.getMainLooper()), 201);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void itemAndShopAreAddedReadAndRemoved() throws Exception {
        logIn();
        assertTrue(addItem("taobao1001", "碎花连衣裙", "89.00"));
        assertTrue(addShop("haoxie"));

        assertEquals(1, favouriteItems(0).size());
        assertEquals("taobao1001", favouriteItems(0).get(0));
        assertEquals("89.00", favouriteItems(4).get(0));
        assertEquals("碎花连衣裙", favouriteItems(6).get(0));
        assertEquals("haoxie", favouriteShops().get(0));
        // the uploads to the server went out and their rows are gone
        drainReports();
        assertEquals(0, pendingLogs(null));

        FavoriteStore.removeBaby("taobao1001");
        FavoriteStore.removeShop("haoxie");
        assertTrue(favouriteItems(0).isEmpty());
        assertTrue(favouriteShops().isEmpty());
        drainReports();
        assertEquals(0, pendingLogs(null));
    }

    @Test
    public void withoutLoginNothingIsStoredAndLoginIsOffered() {
        assertFalse(addShop("haoxie"));
        assertFalse(addItem("taobao1001", "碎花连衣裙", "89.00"));
        assertTrue(favouriteShops().isEmpty());
        assertTrue(favouriteItems(0).isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(0, pendingLogs(null));
    }

    @Test
    public void syncReplacesTheLocalListsWithTheServers() throws Exception {
        logIn();
        assertTrue(addItem("taobao1004", "", "159.00"));
        assertTrue(addItem("tmall2001", "跑步鞋", "229.00"));
        assertTrue(addShop("haoxie"));
        drainReports();
        // the device loses its lists; the server still holds the account's favourites
        context.getContentResolver().delete(BabyCollectionColumns.CONTENT_URI, null, null);
        context.getContentResolver().delete(ConcernColumns.CONTENT_URI, null, null);

        SyncManager.syncAll();

        assertTrue(waitFor(() -> favouriteItems(0).size() == 2 && favouriteShops().size() == 1));
        assertEquals("tmall2001", favouriteItems(0).get(0));
        assertEquals("轻便跑步鞋", favouriteItems(6).get(0));
        assertEquals("1", favouriteItems(2).get(0));
        // the sold-out item comes back flagged offline
        assertEquals("taobao1004", favouriteItems(0).get(1));
        assertEquals("1", favouriteItems(3).get(1));
        assertEquals("haoxie", favouriteShops().get(0));
    }

    @Test
    public void aPriceDropIsNotifiedThoughTheListIsUnchanged() throws Exception {
        logIn();
        // collected at 99.00; the item costs 89.00 now
        assertTrue(addItem("taobao1001", "碎花连衣裙", "99.00"));
        drainReports();

        SyncManager.syncAll();

        assertTrue(waitFor(() -> column(FavMsgColumns.CONTENT_URI, new String[] { "type" }, 0, null).contains("3")));
    }

    @Test
    public void anotherAccountsPendingShopIsUploadedUnderThatAccount() throws Exception {
        logIn();
        // a shop followed under another account and not yet uploaded
        ContentValues row = new ContentValues();
        row.put("account_token", "u2002");
        row.put("logkey", "jiaju");
        row.put("content", "jiaju");
        row.put("logtype", 2);
        context.getContentResolver().insert(UdcLogColumns.CONTENT_URI, row);

        drainReports();
        assertEquals(0, pendingLogs(null));
        StandInServer.Call check = new StandInServer.Call();
        check.body.put("userID", "u2002");
        JSONObject answer = ((JSONArray) server.server().endpoints.get("checkShop.do").answer(check)).getJSONObject(0);
        assertEquals("jiaju", answer.getJSONArray("collect").getJSONObject(0).getString("appName"));
    }

    @Test
    public void actionLogsAreUploadedAndTheirRowsDeleted() throws Exception {
        logIn();
        for (int i = 0; i < 3; i++) {
            ReportManager.recordAction(context, new ActionLog("open", "detail", "taobao100" + i, null));
        }
        assertEquals(3, pendingLogs("logtype=4"));

        ReportManager.uploadActionLogs(context);

        drainReports();
        assertEquals(0, pendingLogs("logtype=4"));
    }
}
