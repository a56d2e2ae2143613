package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the favourites lead to: the clusters related to a favourite item and their products, and
 * the news of the followed shops.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteScreensTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFavouriteItemsClusterOpensItsProducts() throws Exception {
        // as BabyTabFragment.openReference opens it for the favourite dress
        Intent intent = new Intent(context, BabyRefRecmdActivity.class).putExtra("product_id", "taobao1001");
        BabyRefRecmdActivity clusters = Robolectric.buildActivity(BabyRefRecmdActivity.class, intent).setup().get();
        ListView list = (ListView) clusters.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.isShown() && !texts(list, R.id.xgtj_name).isEmpty()));
        assertEquals("[连衣裙, 女装]", texts(list, R.id.xgtj_name).toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        BabyClusterActivity cluster = (BabyClusterActivity) Screens.next(clusters);
        View grid = cluster.findViewById(R.id.photoview);
        assertTrue(waitFor(() -> !texts(grid, R.id.price).isEmpty()));
        assertEquals("连衣裙", texts(cluster.getWindow().getDecorView(), R.id.title).get(0));
        // the two dresses, newest first
        assertEquals("[￥119, ￥89]", texts(grid, R.id.price).toString());
    }

    @Test
    public void shopNewsListsTheFollowedShopsNewItemsAndNotices() throws Exception {
        AccountHelper.UserInfo user = new AccountHelper.UserInfo();
        user.userId = "u1001";
        AccountHelper.saveUserInfo(context, user);
        for (String appName : new String[] {"haoxie", "jiaju"}) {
            FavoriteStore.ShopFavorite shop = new FavoriteStore.ShopFavorite();
            shop.appName = appName;
            assertTrue(FavoriteStore.addShop(context, shop, new Handler(Looper.getMainLooper()), 201));
        }
        boolean[] uploaded = new boolean[1];
        ReportManager.startSync(context, new Handler(Looper.getMainLooper(), m -> uploaded[0] = true).obtainMessage(1));
        assertTrue(waitFor(() -> uploaded[0]));

        // the favourites' third tab, as a shop-news push opens it
        Intent news = new Intent(context, MainActivity.class).putExtra("index", 0).putExtra("subindex", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, news).setup().get();
        ListView list = (ListView) main.findViewById(R.id.shoplistview);
        assertTrue(waitFor(() -> list != null && !texts(list, R.id.shopName).isEmpty()));
        // the shop followed last first: each shop has four items, one of them on promotion
        assertEquals("[木木家居, 好鞋馆]", texts(list, R.id.shopName).toString());
        assertEquals("[4, 4]", texts(list, R.id.count1).toString());
        assertEquals("[1, 1]", texts(list, R.id.count2).toString());
        // below them the notice of the shop that has one
        assertEquals(3, list.getCount());
        list.setSelection(2);
        assertTrue(waitFor(() -> texts(list, R.id.notice_content).contains("满199包邮")));
    }
}
