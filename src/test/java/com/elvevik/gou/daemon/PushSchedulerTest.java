package com.elvevik.gou.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.UserPresentReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushSchedulerTest {

	@Test
	public void userPresenceSetsTheLocalPushAndSyncAlarms() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		new UserPresentReceiver().onReceive(context, new Intent("com.elvevik.gou.UserPresent"));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// the local push check runs now and then daily; the sync once, five minutes later
		ShadowAlarmManager.ScheduledAlarm push = scheduled.get(0).interval > 0 ? scheduled.get(0) : scheduled.get(1);
		ShadowAlarmManager.ScheduledAlarm sync = push == scheduled.get(0) ? scheduled.get(1) : scheduled.get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, push.interval);
		assertTrue(push.triggerAtTime - now < 1000);
		assertEquals(0, sync.interval);
		assertTrue(Math.abs(sync.triggerAtTime - now - 300000) < 1000);
	}

	@Test
	public void daemonAlarmsAreNotPutOffByLaterStarts() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		PushScheduler.startDaemonAlarms(context);
		long first = alarms.peekNextScheduledAlarm().triggerAtTime;
		PushScheduler.startDaemonAlarms(context);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, alarms.peekNextScheduledAlarm().triggerAtTime);
	}
}
