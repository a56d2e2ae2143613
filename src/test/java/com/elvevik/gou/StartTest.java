package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.server.StandInServerRule;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start job: the launcher opens the guide on the first run, then the main screen, whose home
 * feed comes from the stand-in server and whose menu lies behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void launcherLeadsThroughTheGuideToTheFilledMainScreen() throws Exception {
        List<Activity> screens = AppStart.launch();
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(NewerTipActivity.class, screens.get(1).getClass());
        MainActivity main = (MainActivity) screens.get(2);

        View content = main.findViewById(R.id.content);
        assertTrue(waitFor(() -> texts(content, R.id.price).containsAll(Arrays.asList("￥119", "￥89"))));

        // the menu lies behind the content until the menu button opens it
        View home = main.findViewById(R.id.home);
        assertEquals("首页", ((TextView) home).getText());
        assertTrue(main.findViewById(R.id.favoriteparent) != null && main.findViewById(R.id.set) != null);
        assertTrue(!home.isShown());
        main.findViewById(R.id.back).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void afterTheScreenIsRecreatedBackStillOpensTheOneMenu() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // a turn of the phone: the fragments come back with the new screen
        screen.recreate();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.getSlidingMenu().showContent(false);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(texts(main.findViewById(R.id.menu), 0).contains("首页"));
    }
}
