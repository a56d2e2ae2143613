package com.elvevik.gou.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void secondBackPressExits() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.exitPressCount = 0;
		AppUtils.onExitPressed(activity);
		assertFalse(activity.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		AppUtils.onExitPressed(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTouchBetweenThePressesStartsOver() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.exitPressCount = 0;
		AppUtils.onExitPressed(activity);
		// MainActivity.dispatchTouchEvent
		AppUtils.exitPressCount = 0;
		AppUtils.onExitPressed(activity);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pushOffShowsNoNotification() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		String message = "{\"info\":{\"PushId\":\"p1\",\"type\":7,\"title\":\"上新\",\"content\":\"春季上新\",\"targetId\":\"http://m.shop.example/spring.html\"}}";

		AppUtils.setPushEnabled(false);
		assertFalse(AppUtils.isPushEnabled());
		AppUtils.handlePushMessage(context, message);
		assertNull(notifications.getNotification(100));

		AppUtils.setPushEnabled(true);
		AppUtils.handlePushMessage(context, message);
		assertNotNull(notifications.getNotification(100));
	}
}
