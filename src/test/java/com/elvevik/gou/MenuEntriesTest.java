package com.elvevik.gou;

import static com.elvevik.gou.Screens.waitFor;
import static com.elvevik.gou.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elvevik.gou.feedback.ConversationActivity;
import com.elvevik.gou.server.StandInServerRule;
import com.elvevik.gou.view.ConverItemView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens reached from the sliding menu: the channel wall and the settings' feedback entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuEntriesTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private MainActivity main;

    private void openMenuEntry(int id) throws Exception {
        List<Activity> screens = AppStart.launch();
        main = (MainActivity) screens.get(screens.size() - 1);
        main.findViewById(R.id.back).performClick();
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the wall's tile named name; the screen it starts. */
    private Intent openTile(String name) {
        View tile = withText(main.findViewById(R.id.content), name);
        while (!(tile instanceof ConverItemView)) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.pressimg).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aChannelTileOfEachTypeOpensItsScreen() throws Exception {
        openMenuEntry(R.id.channel);
        assertTrue(waitFor(() -> withText(main.findViewById(R.id.content), "精选店铺") != null));

        // a category channel opens its trend tabs
        Intent next = openTile("女装");
        assertEquals(TrendTabPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("women", next.getStringExtra("category_dominname"));
        assertEquals("女装", next.getStringExtra("title"));
        // the daily top, guess, theme list and shop group channels
        assertEquals(TopPagerTabActivity.class.getName(), openTile("每日排行").getComponent().getClassName());
        assertEquals(GuessFavActivity.class.getName(), openTile("猜你喜欢").getComponent().getClassName());
        assertEquals(ThemeListActivity.class.getName(), openTile("主题精选").getComponent().getClassName());
        assertEquals(MainShopGroupActivity.class.getName(), openTile("精选店铺").getComponent().getClassName());
        // a cluster channel opens its cluster's goods
        BabyDynClusterActivity cluster = Robolectric.buildActivity(BabyDynClusterActivity.class, openTile("椅子")).setup().get();
        assertTrue(waitFor(() -> Screens.texts(cluster.findViewById(R.id.photoview), R.id.price).size() == 4));
    }

    @Test
    public void feedbackFromTheSettingsShowsTheSentReply() throws Exception {
        openMenuEntry(R.id.set);
        main.findViewById(R.id.feedback).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        ConversationActivity feedback = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();

        ((EditText) feedback.findViewById(R.id.reply)).setText("  图片加载太慢  ");
        feedback.findViewById(R.id.send).performClick();
        assertTrue(waitFor(() -> withText(feedback.findViewById(R.id.messages), "图片加载太慢") != null));
        assertEquals("", ((EditText) feedback.findViewById(R.id.reply)).getText().toString());
    }
}
