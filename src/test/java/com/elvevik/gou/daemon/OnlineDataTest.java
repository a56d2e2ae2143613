package com.elvevik.gou.daemon;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.elvevik.gou.helper.AppConfig;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.server.StandInServer;
import com.elvevik.gou.server.StandInServerRule;

import java.util.List;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The online config and the channel list, fetched from the stand-in server by PushScheduler and
 * read back the way the screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void configValueIsFetchedAndReadByItsKey() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// the daemon alarm set at start fetches the config when it goes off
		PushScheduler.startDaemonAlarms(context);
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		assertTrue(waitFor(() -> AppUtils.getConfigValue(context, "myOrder") != null));
		// LogisticsPagerTabActivity and PayAfterFragment read the order page this way
		assertEquals("http://m.shop.example/order.html", AppConfig.getAppConfigObject(context, "myOrder").optString("url"));
		assertEquals("", AppUtils.getConfigValue(context, "taobaoshortcut"));
		assertEquals(0, AppConfig.getAppConfigObject(context, "no_such_key").length());
	}

	@Test
	public void channelListFillsTheTablesOnlyWhenItChanged() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		PushScheduler.runConverRequest();
		// the request is done once it has kept the list's checksum after the rows
		assertTrue(waitFor(() -> AppUtils.getChannels().size() == 8 && !PreferenceStore.getString("conver_data_md5", "").isEmpty()));
		// the subscribed channels are the home tabs before the user orders them
		List<ConverRequest.ConverItem> tabs = AppUtils.getOrderChannels();
		assertEquals(3, tabs.size());
		assertEquals("women", tabs.get(0).id);
		assertEquals("女装", tabs.get(0).name);
		Cursor c = context.getContentResolver().query(FenvolinContract.ConversubColumns.CONTENT_URI,
				new String[] { "id" }, "parent_id=?", new String[] { "women" }, null);
		assertEquals(2, c.getCount());
		c.close();

		// the same list is not written again; once logout clears the checksum it is
		JSONObject answer = (JSONObject) server.server().endpoints.get("listCommodityKind_v3.do").answer(new StandInServer.Call());
		context.getContentResolver().delete(FenvolinContract.ConverColumns.CONTENT_URI, "id='home'", null);
		new ConverRequest(context).parseResponse(answer);
		assertEquals(7, AppUtils.getChannels().size());
		PreferenceStore.putString("conver_data_md5", "");
		new ConverRequest(context).parseResponse(answer);
		assertEquals(8, AppUtils.getChannels().size());
	}
}
