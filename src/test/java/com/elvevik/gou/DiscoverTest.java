package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.fragment.PagerTabFragment;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.server.StandInServerRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Discover jobs from the menu and jumps: promotions, pay after delivery, guesses, dynamic
 * clusters and suits.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The tab pager that the menu entry put on the main screen (the entry's own fragment or one inside it), or null. */
    private static PagerTabFragment pager(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        if (!(shown instanceof PagerTabFragment) && shown.getChildFragmentManager().getFragments() != null) {
            for (Fragment child : shown.getChildFragmentManager().getFragments()) {
                shown = child instanceof PagerTabFragment ? child : shown;
            }
        }
        return shown instanceof PagerTabFragment ? (PagerTabFragment) shown : null;
    }

    /** Taps the menu entry and lets the main screen put up the entry's fragment in place of the home feed. */
    private static void open(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** The tab that the main screen shows: the pager's current one, or null while there is none. */
    private static Fragment current(MainActivity main) {
        PagerTabFragment pager = pager(main);
        return pager == null || pager.getView() == null ? null : pager.getCurrentFragment();
    }

    @Test
    public void payAfterDeliveryReplacesTheShopEntryWhenTheConfigEnablesIt() throws Exception {
        server.server().data.root.getJSONObject("config").getJSONObject("appdata_config")
                .getJSONObject("payafter").put("enable", true);
        MainActivity main = Screens.mainScreen();
        assertEquals("货到付款", ((TextView) main.findViewById(R.id.shoptitle)).getText().toString());
        open(main, R.id.shop);
        View content = main.findViewById(R.id.content);
        waitFor(() -> texts(content, R.id.price).size() >= 2);
        // the configured category's hot items, most favoured first, at their discount prices
        assertTrue(pager(main) == null);
        AdapterView<?> grid = Screens.adapterView(content);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((ProductItem) grid.getAdapter().getItem(i)).productId);
        }
        assertEquals("[taobao1003, taobao1001, taobao1002, taobao1004]", ids.toString());
        assertTrue(texts(content, R.id.price).contains("5.7折-￥399"));

        // with more items than a page (50) holds, the next page brings only the one past it
        JSONArray items = server.server().data.root.getJSONArray("items");
        for (int i = 0; i < 47; i++) {
            items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "more" + i).put("favorite", 0));
        }
        Screens.withText(content, "查看更多").performClick();
        waitFor(() -> grid.getAdapter().getCount() > 4);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("more46", ((ProductItem) grid.getAdapter().getItem(4)).productId);
    }

    @Test
    public void promotionTabsShowPreferencePricesLimitedOffersAndHalfPrices() throws Exception {
        MainActivity main = Screens.mainScreen();
        open(main, R.id.promotion);
        waitFor(() -> texts(current(main), 0).contains("碎花连衣裙"));
        assertEquals("[女装特价, 限时抢, 半价]", texts(main.findViewById(android.R.id.tabs), R.id.title).toString());
        List<String> shown = texts(current(main), 0);
        assertTrue(shown.toString(), shown.contains("￥79") && !shown.contains("条纹衬衫裙"));

        pager(main).setCurrentTab(1);
        waitFor(() -> texts(current(main), 0).contains("轻便跑步鞋"));
        assertTrue(texts(current(main), 0).toString(), texts(current(main), 0).contains("疯抢进行中 72:00:00"));

        pager(main).setCurrentTab(2);
        waitFor(() -> texts(current(main), 0).contains("折叠小板凳"));
        assertTrue(texts(current(main), 0).toString(), texts(current(main), 0).contains("￥25"));
    }

    @Test
    public void limitedOffersCountDownOnceASecondHoweverOftenTheListIsBound() throws Exception {
        MainActivity main = Screens.mainScreen();
        open(main, R.id.promotion);
        pager(main).setCurrentTab(1);
        waitFor(() -> texts(current(main), 0).contains("轻便跑步鞋"));
        BaseAdapter offers = (BaseAdapter) Screens.adapterView(current(main).getView()).getAdapter();
        for (int i = 0; i < 5; i++) {
            offers.notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(texts(current(main), R.id.timeTV).toString(), texts(current(main), R.id.timeTV).contains("疯抢进行中 72:00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[疯抢进行中 71:59:59]", texts(current(main), R.id.timeTV).toString());
    }

    @Test
    public void aLimitedOfferThatEndsAboveAnotherRowLeavesTheList() throws Exception {
        JSONArray items = server.server().data.root.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals("tmall2002")) {
                items.getJSONObject(i).put("preferencePrice", "89.00");
            }
        }
        MainActivity main = Screens.mainScreen();
        open(main, R.id.promotion);
        pager(main).setCurrentTab(1);
        waitFor(() -> texts(current(main), R.id.babynameTV).size() == 2);
        AdapterView<?> list = Screens.adapterView(current(main).getView());
        assertEquals(1, list.getLastVisiblePosition());
        // the first offer has one second left, so the next tick ends it
        ((ProductItem) list.getAdapter().getItem(0)).preference.remainTime = 1;
        waitFor(() -> texts(current(main), R.id.babynameTV).size() == 1);
        assertEquals("[帆布休闲鞋]", texts(current(main), R.id.babynameTV).toString());
    }

    @Test
    public void guessShowsStyleAlbumsThatOpenTheirClusterAndGuessedItems() throws Exception {
        MainActivity main = Screens.mainScreen();
        open(main, R.id.guess);
        waitFor(() -> texts(current(main), R.id.xgtj_name).size() >= 3);
        assertEquals("[连衣裙, 外套, 运动鞋]", texts(current(main), R.id.xgtj_name).subList(0, 3).toString());
        AdapterView<?> albums = (AdapterView<?>) current(main).getView().findViewById(R.id.listview);
        albums.performItemClick(albums.getChildAt(2), 2, 2);
        Intent cluster = shadowOf(main).getNextStartedActivity();
        assertEquals(BabyClusterActivity.class.getName(), cluster.getComponent().getClassName());
        assertEquals("运动鞋", cluster.getStringExtra("guessname"));

        pager(main).setCurrentTab(1);
        waitFor(() -> texts(current(main), R.id.price).size() >= 2);
        assertTrue(texts(current(main), R.id.price).toString(), texts(current(main), R.id.price).contains("￥89"));
    }

    @Test
    public void dynamicClusterJumpShowsTheClustersItems() throws Exception {
        BasePushAction.PushPayload payload = new BasePushAction.PushPayload();
        payload.type = 1002;
        payload.targetId = "chair";
        payload.extraJson = "{\"name\":\"椅子\",\"cluster_id\":\"chair\",\"column_id\":\"c1\"}";
        BabyDynClusterActivity cluster = (BabyDynClusterActivity) Screens.openPush(payload);
        waitFor(() -> !texts(cluster.findViewById(R.id.photoview), R.id.price).isEmpty());
        assertEquals("椅子", ((TextView) cluster.findViewById(R.id.title)).getText().toString());
        AdapterView<?> grid = Screens.adapterView(cluster.findViewById(R.id.photoview));
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("189.00", ((ProductItem) grid.getAdapter().getItem(0)).originalPrice);
    }

    @Test
    public void suitsOpenFromTheMenuAndASuitShowsItsParts() throws Exception {
        MainActivity main = Screens.mainScreen();
        open(main, R.id.suit);
        waitFor(() -> texts(current(main), R.id.description).size() == 2);
        assertEquals("[明星搭配, 达人搭配]", texts(main.findViewById(android.R.id.tabs), R.id.title).toString());
        AdapterView<?> wall = Screens.adapterView(current(main).getView().findViewById(R.id.photoview));
        assertEquals(2, wall.getAdapter().getCount());
        wall.performItemClick(null, 0, 0);
        MXSuitDetailActivity detail = (MXSuitDetailActivity) Screens.next(main);
        waitFor(() -> detail.getCurrentFragment().getView().findViewById(R.id.itemimg1).isShown());
        View suit = detail.getCurrentFragment().getView();
        // the newest suit: a coat and shoes
        assertEquals("[通勤一身]", texts(suit, R.id.description).toString());
        assertTrue(suit.findViewById(R.id.itemimg2).isShown() && !suit.findViewById(R.id.itemimg3).isShown());
        suit.findViewById(R.id.itemimg1).performClick();
        waitFor(() -> texts(suit, 0).contains("￥399"));
        assertTrue(texts(suit, 0).toString(), texts(suit, 0).contains("￥399"));
    }

    /** The suit detail screen opened on the one suit with this id. */
    private static MXSuitDetailActivity suitDetail(String suitId) {
        ProductSummary suit = new ProductSummary();
        suit.title = suitId;
        ArrayList<ProductSummary> suits = new ArrayList<ProductSummary>();
        suits.add(suit);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXSuitDetailActivity.class).putExtra("products", suits);
        return Robolectric.buildActivity(MXSuitDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aSuitPartTappedAgainAfterBackListsItsProductsAgain() throws Exception {
        MXSuitDetailActivity detail = suitDetail("s2");
        waitFor(() -> detail.getCurrentFragment().getView().findViewById(R.id.itemimg1).isShown());
        View suit = detail.getCurrentFragment().getView();
        suit.findViewById(R.id.itemimg1).performClick();
        waitFor(() -> texts(suit, 0).contains("￥399"));
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> !texts(suit, 0).contains("￥399"));
        // the coat again: its products, not the picture
        suit.findViewById(R.id.itemimg1).performClick();
        assertTrue(waitFor(() -> texts(suit, 0).contains("￥399")));
    }

    @Test
    public void aSuitThatFailsToLoadSaysSoAndLoadsAgainWhenTapped() throws Exception {
        MXSuitDetailActivity detail = suitDetail("s9");
        View suit = detail.getCurrentFragment().getView();
        waitFor(() -> texts(suit, 0).contains("内容加载失败\n点击页面重新加载"));
        assertEquals("[内容加载失败\n点击页面重新加载]", texts(suit, 0).toString());

        // once the server has the suit, a tap on the message loads it
        server.server().data.find("suits", "suitID", "s2").put("suitID", "s9");
        suit.findViewById(R.id.errorparent).performClick();
        assertTrue(waitFor(() -> suit.findViewById(R.id.itemimg1).isShown()));
        assertEquals("[通勤一身]", texts(suit, R.id.description).toString());
    }
}
