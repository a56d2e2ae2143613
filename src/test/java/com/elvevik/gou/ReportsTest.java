package com.elvevik.gou;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.ViewGroup;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.server.StandInServerRule;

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
