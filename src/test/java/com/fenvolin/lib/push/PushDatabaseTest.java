package com.fenvolin.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elvevik.gou.server.StandInServerRule;
import com.fenvolin.lib.push.PushChannels.Channel;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushDatabaseTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private static void drain() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		TaskExecutor.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void receivedMessageIsFoundUntilANewerOneExpiresIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushDatabase db = PushDatabase.getInstance(app);
		long now = System.currentTimeMillis();
		JSONObject first = new JSONObject().put("PushId", "p_" + now + "_1").put("title", "sale");
		JSONObject noId = new JSONObject().put("title", "no id");

		assertFalse(db.hasReceived(app, first));
		db.saveMessage(app, first);
		db.saveMessage(app, noId);
		drain();
		assertTrue(db.hasReceived(app, first));
		assertTrue(db.hasReceived(app, noId));

		// a message four days newer prunes rows older than three days before it
		db.saveMessage(app, new JSONObject().put("PushId", "p_" + (now + 4L * 86400000L) + "_2"));
		drain();
		assertFalse(db.hasReceived(app, first));
	}

	@Test
	public void getuiClientIdIsStoredAndHandedToTheTokenReport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10002)
				.putExtra("clientid", "cid-7f3a"));
		ShadowLooper.idleMainLooper();
		assertEquals("cid-7f3a", TokenStore.getToken(app, Channel.GETUI));

		// five seconds later the saved tokens go to the report task
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		drain();
		assertEquals(Collections.singletonList(new PushToken(Channel.GETUI, "cid-7f3a")), PushCore.reportedTokens);
	}
}
