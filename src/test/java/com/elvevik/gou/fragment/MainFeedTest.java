package com.elvevik.gou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.server.StandInServerRule;
import com.elvevik.gou.view.AdvertiseViewPager;
import com.elvevik.gou.view.photowall.StaggeredGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home feed: the main screen's first tab filled from queryRecommendItems.do and ad/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFeedTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private MainFragment feed;

	private void openMainScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainPagerFragment pager = (MainPagerFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("main_fragment");
		feed = (MainFragment) pager.getCurrentFragment();
		waitFor(() -> !texts(R.id.price).isEmpty() && ads().getCount() > 0);
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private StaggeredGridView grid() {
		return (StaggeredGridView) feed.getView().findViewById(R.id.photoview);
	}

	private AdvertiseViewPager ads() {
		return (AdvertiseViewPager) feed.getView().findViewById(R.id.adviewpager);
	}

	private List<String> texts(int id) {
		List<String> texts = new ArrayList<String>();
		collect(feed.getView(), id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		if (view.getId() == id && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}

	private List<String> shownTexts() {
		List<String> texts = new ArrayList<String>();
		collectAll(grid(), texts);
		return texts;
	}

	private static void collectAll(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectAll(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void firstStartShowsTheDefaultTabsWithAFilledFeedAndBanner() throws Exception {
		openMainScreen();

		// no channel saved yet: the two built-in feed tabs
		List<String> tabTitles = new ArrayList<String>();
		collect(feed.getParentFragment().getView().findViewById(android.R.id.tabhost), R.id.title, tabTitles);
		assertEquals("[服饰穿搭, 潮包美鞋]", tabTitles.toString());
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, feed.getView().findViewById(R.id.loadinginfoview).getVisibility());
		// the stand-in's newest items, priced as the feed shows them
		List<String> prices = texts(R.id.price);
		assertTrue(prices.toString(), prices.contains("￥119") && prices.contains("￥89"));
		assertEquals(2, ads().getCount());
	}

	@Test
	public void loadingMoreAtTheEndOfTheFeedStopsWhenNothingOlderComes() throws Exception {
		openMainScreen();
		assertTrue(shownTexts().contains("查看更多"));

		grid().scrollTo(100000);
		waitFor(() -> !shownTexts().contains("查看更多") && !shownTexts().contains("正在加载..."));

		assertFalse(shownTexts().toString(), shownTexts().contains("查看更多"));
		assertFalse(texts(R.id.price).isEmpty());
	}
}
