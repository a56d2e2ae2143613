package com.elvevik.gou.fragment;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.BabyDynClusterActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.Screens;
import com.elvevik.gou.TopPagerTabActivity;
import com.elvevik.gou.WebViewActivity;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.provider.FenvolinContract.CacheDataColumns;
import com.elvevik.gou.provider.FenvolinContract.ConverColumns;
import com.elvevik.gou.server.StandInServerRule;
import com.elvevik.gou.view.AdvertiseViewPager;
import com.elvevik.gou.view.photowall.StaggeredGridView;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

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
		assertTrue(waitFor(() -> !texts(R.id.price).isEmpty() && ads().getCount() > 0));
	}

	private StaggeredGridView grid() {
		return (StaggeredGridView) feed.getView().findViewById(R.id.photoview);
	}

	private AdvertiseViewPager ads() {
		return (AdvertiseViewPager) feed.getView().findViewById(R.id.adviewpager);
	}

	private List<String> texts(int id) {
		return Screens.texts(feed.getView(), id);
	}

	private List<String> shownTexts() {
		return Screens.texts(grid(), 0);
	}

	@Test
	public void firstStartShowsTheDefaultTabsWithAFilledFeedAndBanner() throws Exception {
		openMainScreen();

		// no channel saved yet: the two built-in feed tabs
		List<String> tabTitles = Screens.texts(feed.getParentFragment().getView().findViewById(android.R.id.tabhost), R.id.title);
		assertEquals("[服饰穿搭, 潮包美鞋]", tabTitles.toString());
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, feed.getView().findViewById(R.id.loadinginfoview).getVisibility());
		// the stand-in's newest items, priced as the feed shows them
		List<String> prices = texts(R.id.price);
		assertTrue(prices.toString(), prices.contains("￥119") && prices.contains("￥89"));
		assertEquals(2, ads().getCount());
	}

	@Test
	public void theSecondTabsOperationTilesOpenTheDailyTopAndAClustersGoods() throws Exception {
		PushScheduler.runConverRequest();
		assertTrue(waitFor(() -> !PreferenceStore.getString("conver_data_md5", "").isEmpty()));
		// four channels left editable (daily top, guess, theme list, cluster) make the operation tiles
		ContentValues fixed = new ContentValues();
		fixed.put("editable", 0);
		RuntimeEnvironment.getApplication().getContentResolver().update(ConverColumns.CONTENT_URI, fixed, "opentype in(0,5)", null);
		openMainScreen();
		((MainPagerFragment) feed.getParentFragment()).setCurrentTab(1);
		View tiles = ((MainPagerFragment) feed.getParentFragment()).getCurrentFragment().getView();

		tiles.findViewById(R.id.item1).performClick();
		assertEquals(TopPagerTabActivity.class.getName(), shadowOf(feed.getActivity()).getNextStartedActivity().getComponent().getClassName());
		tiles.findViewById(R.id.item4).performClick();
		BabyDynClusterActivity cluster = Robolectric.buildActivity(BabyDynClusterActivity.class,
				shadowOf(feed.getActivity()).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> Screens.texts(cluster.findViewById(R.id.photoview), R.id.price).size() == 4));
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

	@Test
	public void aFeedPutUpAgainFromTheCacheLoadsTheItemsOlderThanItsOwn() throws Exception {
		PushScheduler.runConverRequest();
		assertTrue(waitFor(() -> !PreferenceStore.getString("conver_data_md5", "").isEmpty()));
		openMainScreen();
		MainActivity main = (MainActivity) feed.getActivity();
		// the third tab takes the first off the pager, which keeps the first's items in the cache
		((ViewPager) feed.getParentFragment().getView().findViewById(R.id.pager)).setCurrentItem(2, false);
		assertTrue(waitFor(() -> {
			try (Cursor rows = main.getContentResolver().query(CacheDataColumns.CONTENT_URI, null, "data_tag=?", new String[] { "mainfragment_women" }, null)) {
				return rows.getCount() == 4;
			}
		}));
		JSONArray items = server.server().data.root.getJSONArray("items");
		items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "old1").put("timestamp", 1600000000000L).put("price", "9.00"));

		// another menu entry, then home again: new tabs, the first shown from the cache, page on from there
		main.findViewById(R.id.category).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.home).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		MainPagerFragment home = (MainPagerFragment) main.getSupportFragmentManager().findFragmentByTag("main_fragment");
		assertTrue(waitFor(() -> (feed = (MainFragment) home.getCurrentFragment()) != null && !texts(R.id.price).isEmpty()));
		// the banner too, though the first tab's view, which showed it, has gone
		assertTrue(waitFor(() -> ads().getCount() > 0));
		grid().scrollTo(100000);
		assertTrue(waitFor(() -> texts(R.id.price).contains("￥9")));
	}

	/** Keeps what a WebView was asked to POST, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		static String url;
		static String data;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			PostingWebView.url = url;
			PostingWebView.data = new String(postData);
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void aBannerOfType7OpensItsPagePostingTheEncryptedCommonParameters() throws Exception {
		openMainScreen();
		// the first banner of the stand-in's ads is of type 7 (a web page)
		((ViewPager) ads().findViewById(R.id.viewpager)).getChildAt(0).performClick();
		Intent page = shadowOf(feed.getActivity()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

		Robolectric.buildActivity(WebViewActivity.class, page).setup();
		assertEquals("http://m.shop.example/spring.html", PostingWebView.url);
		assertTrue(PostingWebView.data, PostingWebView.data.endsWith("&encryType=1"));
		String edata = URLDecoder.decode(PostingWebView.data.split("&")[0].substring("edata=".length()), "UTF-8");
		JSONObject posted = new JSONObject(new String(HttpUtils2.aesDecrypt(edata.getBytes(), ServerUrls.aesKey)));
		assertEquals("android", posted.getJSONObject("header").getString("platform"));
		assertEquals(0, posted.getJSONObject("body").length());
	}

	@Test
	public void theItemPagerGrowsWithTheFeedsNextPage() throws Exception {
		openMainScreen();
		// one item older than the feed's first page waits on the stand-in server
		JSONArray items = server.server().data.root.getJSONArray("items");
		int shown = items.length();
		items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "old1").put("timestamp", 1600000000000L));
		// the second-last item of the feed opens the pager on the last two
		feed.onItemClick(null, null, shown - 2, 0);
		BabyDetailActivity pager = Robolectric.buildActivity(BabyDetailActivity.class,
				shadowOf(feed.getActivity()).getNextStartedActivity()).setup().get();
		final ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(2, pages.getAdapter().getCount());

		// near the last page the pager asks the feed for more, and the feed's next page reaches it
		pages.setCurrentItem(1);
		waitFor(() -> pages.getAdapter().getCount() == 3);
		assertEquals(3, pages.getAdapter().getCount());
	}
}
