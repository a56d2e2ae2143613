package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static com.elvevik.gou.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.fragment.BaseSuitFragment;
import com.elvevik.gou.server.StandInServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older suit screens (job 64): the suit wall of advertise/transfer, and the detail pages, one
 * per suit of the "products" extra, each filled from advertise/suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SuitDetailTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static ProductSummary suit(String suitId) {
        ProductSummary suit = new ProductSummary();
        // as SuitListRequest reads the list: the suit's id in title
        suit.title = suitId;
        return suit;
    }

    @Test
    public void theSuitWallListsTheServersSuitsAndASuitOpensItsPagesFromThere() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseSuitFragment wall = new BaseSuitFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wall).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> texts(wall.getView(), R.id.description).size() == 2);

        List<String> descriptions = texts(wall.getView(), R.id.description);
        assertTrue(descriptions.toString(), descriptions.contains("通勤一身") && descriptions.contains("周末出游"));
        // the older of the two: the last one, alone on its pages
        View suit = withText(wall.getView(), "周末出游");
        while (!suit.hasOnClickListeners()) {
            suit = (View) suit.getParent();
        }
        suit.performClick();
        Intent pages = shadowOf(host).getNextStartedActivity();
        assertEquals(SuitDetailActivity.class.getName(), pages.getComponent().getClassName());
        ArrayList<ProductSummary> suits = (ArrayList<ProductSummary>) pages.getSerializableExtra("products");
        assertEquals(1, suits.size());
        assertEquals("s1", suits.get(0).title);
        assertEquals(1, pages.getIntExtra("lastPosition", -1));
        assertTrue(pages.getParcelableExtra("handler") instanceof Messenger);
    }

    @Test
    public void aSuitPageShowsItsPictureTextAndPartsAndAPartShowsItsProducts() throws Exception {
        ArrayList<ProductSummary> suits = new ArrayList<ProductSummary>();
        suits.add(suit("s1"));
        suits.add(suit("s2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuitDetailActivity.class).putExtra("products", suits);
        SuitDetailActivity activity = Robolectric.buildActivity(SuitDetailActivity.class, intent).setup().get();
        View page = activity.getCurrentFragment().getView();
        waitFor(() -> !texts(page, R.id.description).isEmpty());

        assertEquals(2, activity.tabAdapter.getCount());
        assertEquals("[周末出游]", texts(page, R.id.description).toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.item1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.item2).getVisibility());

        // the second part (shoes) lists its product; back returns to the picture
        page.findViewById(R.id.item1).performClick();
        waitFor(() -> !texts(page, R.id.pricetv).isEmpty());
        assertEquals("[￥229]", texts(page, R.id.pricetv).toString());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> !texts(page, R.id.description).isEmpty());
        assertEquals("[周末出游]", texts(page, R.id.description).toString());
    }
}
