package com.elvevik.gou.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.server.StandInServerRule;

import org.junit.Rule;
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

	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void onTheOpenMenuASecondBackPressExitsUnlessATouchCameBetween() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppUtils.exitPressCount = 0;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// the first press opens the menu, the next one offers to exit
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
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
