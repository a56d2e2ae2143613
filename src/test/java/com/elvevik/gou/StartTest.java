package com.elvevik.gou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevik.gou.server.StandInServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job: the launcher opens the guide on the first run, then the main screen, whose home
 * feed comes from the stand-in server and whose menu lies behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static void texts(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void launcherLeadsThroughTheGuideToTheFilledMainScreen() throws Exception {
        List<Activity> screens = AppStart.launch();
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(NewerTipActivity.class, screens.get(1).getClass());
        MainActivity main = (MainActivity) screens.get(2);

        List<String> prices = new ArrayList<String>();
        texts(main.findViewById(R.id.content), R.id.price, prices);
        assertTrue(prices.toString(), prices.contains("￥119") && prices.contains("￥89"));

        // the menu lies behind the content until the menu button opens it
        View home = main.findViewById(R.id.home);
        assertEquals("首页", ((TextView) home).getText());
        assertTrue(main.findViewById(R.id.favoriteparent) != null && main.findViewById(R.id.set) != null);
        assertTrue(!home.isShown());
        main.findViewById(R.id.back).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }
}
