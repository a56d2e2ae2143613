package com.elvevik.gou;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.server.StandInServer;
import com.elvevik.gou.server.StandInServerRule;
import com.fenvolin.lib.push.PushDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the app reports in the background: the push token, the shops of a Taobao account's
 * favourites, the usage analytics with the device's server id, and the action logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewGetuiClientIdIsReportedToThePushServer() throws Exception {
        // as the Getui service hands the client id to the app's receiver
        context.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10002)
                .putExtra("clientid", "cid-7f3a"));

        // five seconds later the saved tokens go to the push server
        assertTrue(waitFor(() -> server.server().data.root.has("pushTokens")));
        JSONObject devices = server.server().data.root.getJSONObject("pushTokens");
        JSONObject token = devices.getJSONArray(devices.keys().next()).getJSONObject(0);
        assertEquals("cid-7f3a", token.getString("token"));
        assertEquals(1, token.getInt("pushType"));
    }

    @Test
    public void aPushBroadcastTwiceIsTakenOnce() throws Exception {
        // a new process opens its push database afresh
        ReflectionHelpers.setStaticField(PushDatabase.class, "instance", null);
        PushDatabase.getInstance(context);
        SQLiteDatabase db = ReflectionHelpers.<SQLiteOpenHelper>getStaticField(PushDatabase.class, "helper").getWritableDatabase();
        // the push thread waits for the database while both copies arrive
        db.beginTransaction();
        String id = "p_" + System.currentTimeMillis();
        for (String push : new String[] {id + "_1", id + "_1", id + "_2"}) {
            context.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
                    .putExtra("payload", ("{\"info\":{\"PushId\":\"" + push + "\",\"type\":1,\"title\":\"上新\"}}").getBytes()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        db.endTransaction();

        // the later push is taken after both copies of the first
        assertTrue(waitFor(() -> DatabaseUtils.queryNumEntries(db, "push", "push_id=?", new String[] {id + "_2"}) == 1));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "push", "push_id=?", new String[] {id + "_1"}));
    }

    @Test
    public void taobaoFavouriteShopsAreImportedAsTheShopsTheServerKnows() throws Exception {
        ReportTaobaoDataService service = Robolectric.buildService(ReportTaobaoDataService.class, new Intent())
                .create().startCommand(0, 1).get();
        // the hidden page's script hands each loaded page's HTML to the bridge, as the Taobao pages would
        Object bridge = shadowOf(service.webView).getJavascriptInterface("handler");
        Method transfer = bridge.getClass().getMethod("transferData", String.class, String.class);
        String[][] pages = {
            {"queryColShop-1", "<div class='list-item' itemid='50002'><b class='d-title'>好鞋馆</b></div>"
                    + "<div class='list-item' itemid='50003'><b class='d-title'>木木家居</b></div>"
                    + "<div class='list-item' itemid='59999'><b class='d-title'>别家小店</b></div>"},
            {"queryColShop-2", ""}, {"queryColGood-1", ""}, {"cart", ""}};
        for (String[] page : pages) {
            assertTrue(waitFor(() -> String.valueOf(shadowOf(service.webView).getLastLoadedUrl()).contains(page[0])));
            transfer.invoke(bridge, "", "<html><body>" + page[1] + "</body></html>");
        }

        assertTrue(waitFor(() -> imported().size() == 2));
        assertEquals("[haoxie, jiaju]", imported().toString());
    }

    /** The shop rows (type 0) that ImportShopActivity offers. */
    private List<String> imported() {
        List<String> shops = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(FenvolinContract.ImportTaobaoColumns.CONTENT_URI,
                new String[] {"item_id"}, "type=0", null, "item_id");
        while (c.moveToNext()) {
            shops.add(c.getString(0));
        }
        c.close();
        return shops;
    }

    /** The analytics library keeps its state in statics; each test starts it as a new process. */
    private static void freshAnalyticsProcess() throws Exception {
        String pkg = "com.fenvolin.lib.analysis.";
        Object[][] fields = {{"Analytics", "needsInit", true}, {"Analytics", "store", null}, {"UserLogStore", "instance", null},
                {"IdentityManager", "cached", null}, {"ReportInterval", "lastReportTime", 0L}, {"ReportInterval", "failureCount", 0}};
        for (Object[] field : fields) {
            Field f = Class.forName(pkg + field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    @Test
    public void launchGetsTheDeviceIdThenItsLogIsUploadedAndRemoved() throws Exception {
        freshAnalyticsProcess();
        // every screen starts the analytics when it resumes
        Robolectric.buildActivity(AboutActivity.class).setup();

        assertTrue(waitFor(() -> server.server().data.root.has("deviceLogs")));
        JSONArray logs = server.server().data.root.getJSONArray("deviceLogs");
        assertEquals("launch", logs.getJSONObject(0).getString("action"));
        String suid = new JSONObject(Settings.System.getString(context.getContentResolver(), "key_kdentity")).getString("suid");
        assertEquals(suid, logs.getJSONObject(0).getString("suid"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("analysis.db").getPath(), null, 0);
        assertTrue(waitFor(() -> {
            Cursor c = db.rawQuery("select count(*) from analysis", null);
            c.moveToFirst();
            int rows = c.getInt(0);
            c.close();
            return rows == 0;
        }));
        db.close();
    }

    @Test
    public void aBatchThatFailsWhileAnotherIsAnsweredStaysForTheNextReport() throws Exception {
        // a first start gets the device its id and uploads its launch
        freshAnalyticsProcess();
        Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(waitFor(() -> server.server().data.root.has("deviceLogs")));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("analysis.db").getPath(), null, 0);
        assertTrue(waitFor(() -> DatabaseUtils.queryNumEntries(db, "analysis") == 0));
        // fifty launches that earlier runs could not upload
        for (int i = 0; i < 50; i++) {
            db.execSQL("insert into analysis(data_content,report_policy,report_status,date) values('{\"action\":\"launch\"}',0,0," + i + ")");
        }

        // the next start sends them and its launch in two batches: one is answered once both are out, the other fails
        StandInServer.Endpoint upload = server.server().endpoints.get("device/upload");
        int[] calls = {0};
        server.server().endpoints.put("device/upload", call -> {
            if (calls[0]++ == 0) {
                for (int i = 0; i < 500 && DatabaseUtils.queryNumEntries(db, "analysis", "report_status=1") < 51; i++) {
                    Thread.sleep(10);
                }
                return upload.answer(call);
            }
            for (int i = 0; i < 500 && DatabaseUtils.queryNumEntries(db, "analysis") == 51; i++) {
                Thread.sleep(10);
            }
            return StandInServer.fail(500, "busy");
        });
        freshAnalyticsProcess();
        Robolectric.buildActivity(AboutActivity.class).setup();

        assertTrue(waitFor(() -> calls[0] == 2 && DatabaseUtils.queryNumEntries(db, "analysis", "report_status=1") == 0));
        // each log is on the server or kept for the next report
        assertEquals(52, server.server().data.root.getJSONArray("deviceLogs").length() + DatabaseUtils.queryNumEntries(db, "analysis"));
        db.close();
    }

    @Test
    public void aFirstStartsActionLogReachesTheServerUnderTheVisitIdItGave() throws Exception {
        // the start asks for a visit id, as no guest token is stored yet
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitFor(() -> "guest1".equals(AccountHelper.getGuestToken(context))));
        // a banner tap is logged; closing the main screen uploads the log
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> ((ViewGroup) main.get().findViewById(R.id.viewpager)).getChildCount() > 0));
        ((ViewGroup) main.get().findViewById(R.id.viewpager)).getChildAt(0).performClick();
        main.destroy();

        assertTrue(waitFor(() -> server.server().data.root.has("actionLogs")));
        JSONObject log = server.server().data.root.getJSONArray("actionLogs").getJSONObject(0);
        assertEquals("guest1", log.getString("userID"));
        assertTrue(log.getString("line"), log.getString("line").contains(",CLICK,BANNER,"));
    }
}
