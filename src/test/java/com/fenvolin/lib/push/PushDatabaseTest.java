package com.fenvolin.lib.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDatabaseTest {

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
}
