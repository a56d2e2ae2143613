package com.elvevik.gou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.server.StandInServerRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older suit detail pages (job 64): one page per suit of the "products" extra, each filled
 * from advertise/suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SuitDetailTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    public static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static List<String> shownTexts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        if (view.isShown() && view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    private static ProductSummary suit(String suitId) {
        ProductSummary suit = new ProductSummary();
        // as SuitListRequest reads the list: the suit's id in title
        suit.title = suitId;
        return suit;
    }

    @Test
    public void aSuitPageShowsItsPictureTextAndPartsAndAPartShowsItsProducts() throws Exception {
        ArrayList<ProductSummary> suits = new ArrayList<ProductSummary>();
        suits.add(suit("s1"));
        suits.add(suit("s2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuitDetailActivity.class).putExtra("products", suits);
        SuitDetailActivity activity = Robolectric.buildActivity(SuitDetailActivity.class, intent).setup().get();
        View page = activity.getCurrentFragment().getView();
        waitFor(() -> !shownTexts(page, R.id.description).isEmpty());

        assertEquals(2, activity.tabAdapter.getCount());
        assertEquals("[周末出游]", shownTexts(page, R.id.description).toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.item1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.item2).getVisibility());

        // the second part (shoes) lists its product; back returns to the picture
        page.findViewById(R.id.item1).performClick();
        waitFor(() -> !shownTexts(page, R.id.pricetv).isEmpty());
        assertEquals("[￥229]", shownTexts(page, R.id.pricetv).toString());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> !shownTexts(page, R.id.description).isEmpty());
        assertEquals("[周末出游]", shownTexts(page, R.id.description).toString());
    }
}
