package com.elvevik.gou.slidingactivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.server.StandInServerRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's menu opens by a swipe on the content, except where the swipe belongs to
 * something else: a later pager page (touch mode 2) or an ignored view such as the ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void swipe(View root, float x, float y, float dx) throws Exception {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void swipeOpensTheMenuOnlyWhereTheTouchModeAndIgnoredViewsAllow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        SlidingMenu menu = main.getSlidingMenu();
        View banner = main.findViewById(R.id.adviewpager);
        int[] at = new int[2];
        banner.getLocationOnScreen(at);

        swipe(menu, at[0] + 20, at[1] + 20, 200);
        assertFalse(menu.isMenuShowing());

        menu.setTouchMode(2);
        swipe(menu, 20, menu.getHeight() - 20, 200);
        assertFalse(menu.isMenuShowing());

        menu.setTouchMode(1);
        swipe(menu, 20, menu.getHeight() - 20, 200);
        assertTrue(menu.isMenuShowing());

        // a tap on the content strip left in view closes it
        swipe(menu, menu.getWidth() - 10, menu.getHeight() / 2, 0);
        assertFalse(menu.isMenuShowing());
    }
}
