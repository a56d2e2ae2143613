package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static com.elvevik.gou.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.server.StandInServerRule;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop screens: a shop's page with its filter and favourite, similar shops, and the shop
 * groups of the menu, each filled from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private ShopDetailActivity openShop(String appName) throws Exception {
        Intent intent = new Intent(context, ShopDetailActivity.class).putExtra("subappname", appName);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> !texts(shop.findViewById(R.id.photoWallView), R.id.price).isEmpty()));
        return shop;
    }

    private static String text(View root, int id) {
        return texts(root, id).get(0);
    }

    @Test
    public void shopPageShowsTheShopFiltersItsItemsAndKeepsItFollowed() throws Exception {
        AccountHelper.UserInfo user = new AccountHelper.UserInfo();
        user.userId = "u1001";
        AccountHelper.saveUserInfo(context, user);
        ShopDetailActivity shop = openShop("yiyuan");
        View page = shop.getWindow().getDecorView();

        assertEquals("衣元小铺", text(page, R.id.shopDetailPageName));
        assertEquals("新款周五上架", text(page, R.id.notice_content));
        assertEquals("0", text(page, R.id.attentionNum));
        // the newest items first, at their discount
        assertEquals("[6.0-￥119, 5.6-￥89]", texts(page, R.id.price).toString());

        // the filter lists the shop's categories; picking coats leaves its two coats
        page.findViewById(R.id.filter).performClick();
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> names = texts(filter, R.id.categoryName);
        assertEquals("[全部, 连衣裙, 外套]", names.toString());
        filter.findViewById(2000 + names.indexOf("外套")).performClick();
        assertTrue(waitFor(() -> texts(page, R.id.price).containsAll(Arrays.asList("5.7-￥399", "6.1-￥159"))));
        assertEquals(2, texts(page, R.id.price).size());

        // following counts at once, and the server keeps it for the next visit
        page.findViewById(R.id.attentionimg).performClick();
        assertEquals("已收藏", text(page, R.id.collectText));
        assertEquals("1", text(page, R.id.attentionNum));
        boolean[] uploaded = new boolean[1];
        ReportManager.startSync(context, new Handler(Looper.getMainLooper(), m -> uploaded[0] = true).obtainMessage(1));
        assertTrue(waitFor(() -> uploaded[0]));
        shop.finish();
        View again = openShop("yiyuan").getWindow().getDecorView();
        assertTrue(again.findViewById(R.id.attentionimg).isSelected());
        assertEquals("1", text(again, R.id.attentionNum));
    }

    @Test
    public void aFilterAfterTheLastPageOffersMoreOfTheNewListAgain() throws Exception {
        ShopDetailActivity shop = openShop("yiyuan");
        View page = shop.getWindow().getDecorView();
        // past the shop's last page the "more" footer goes
        withText(page, "查看更多").performClick();
        assertTrue(waitFor(() -> withText(page, "查看更多") == null && withText(page, "正在加载...") == null));

        // the coats are a new list, whose next page can be asked for again
        page.findViewById(R.id.filter).performClick();
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        filter.findViewById(2000 + texts(filter, R.id.categoryName).indexOf("外套")).performClick();
        assertTrue(waitFor(() -> texts(page, R.id.price).containsAll(Arrays.asList("5.7-￥399", "6.1-￥159"))));
        assertTrue(withText(page, "查看更多") != null);
    }

    @Test
    public void pullingTheShopPageToRefreshKeepsOneRowOfServiceRatings() throws Exception {
        ShopDetailActivity shop = openShop("yiyuan");
        ViewGroup ratings = (ViewGroup) shop.findViewById(R.id.dsrParentView);
        assertEquals(1, ratings.getChildCount());

        // as the pulled photo wall asks: the shop loads again and refills the header it keeps
        shop.onRefresh();
        View wall = shop.findViewById(R.id.photoWallView);
        assertTrue(waitFor(() -> wall.getVisibility() == View.VISIBLE));
        assertEquals(1, ratings.getChildCount());
    }

    @Test
    public void shareTargetsOfTheShopPageStayInsideTheDialogsPadding() throws Exception {
        ShopDetailActivity shop = openShop("yiyuan");
        shop.findViewById(R.id.sharebut).performClick();
        ViewGroup grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gridLayout);
        assertTrue(waitFor(() -> grid.getWidth() > 0));

        // three targets in two columns, each as wide as measured, the right column ending at the padding
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View target = grid.getChildAt(i);
            assertEquals(target.getMeasuredWidth(), target.getWidth());
        }
        assertEquals(grid.getWidth() - grid.getPaddingRight(), grid.getChildAt(1).getRight());
    }

    @Test
    public void similarShopsAreThoseSellingTheSameBrandsOrKindsAndOpen() throws Exception {
        ShopDetailActivity shop = openShop("yiyuan");
        shop.findViewById(R.id.similarbut).performClick();
        SimilarShopListActivity similar = (SimilarShopListActivity) Screens.next(shop);
        ListView list = (ListView) similar.findViewById(R.id.goodShopList);
        assertTrue(waitFor(() -> !texts(list, R.id.shopname).isEmpty()));

        // the furniture shop sells the same brands; the shoe shop shares nothing
        assertEquals("[木木家居]", texts(list, R.id.shopname).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("jiaju", shadowOf(similar).getNextStartedActivity().getStringExtra("subappname"));
    }

    @Test
    public void menuShopOpensTheGroupsAndAGroupListsItsShopsRanked() throws Exception {
        MainActivity main = Screens.mainScreen();
        main.findViewById(R.id.shop).performClick();
        View content = main.findViewById(R.id.content);
        assertTrue(waitFor(() -> texts(content, R.id.s_shopgroupname2).size() == 1));
        assertEquals("[精选好店]", texts(content, R.id.shopgroupname1).toString());

        // the second group is a top list (type 1): its shops by score
        main.findViewById(R.id.item2).performClick();
        GroupShopListActivity group = (GroupShopListActivity) Screens.next(main);
        assertEquals("人气榜", text(group.getWindow().getDecorView(), R.id.title));
        View list = group.findViewById(R.id.goodShopList);
        assertTrue(waitFor(() -> !texts(list, R.id.shopname).isEmpty()));
        assertEquals("[好鞋馆, 木木家居]", texts(list, R.id.shopname).toString());
    }

    @Test
    public void aShopFollowedThroughTheLoginIsKeptWithItsPlatform() throws Exception {
        Intent top = new Intent(context, GroupShopListActivity.class).putExtra("shopgrouptype", 1);
        GroupShopListActivity group = Robolectric.buildActivity(GroupShopListActivity.class, top).setup().get();
        ListView list = (ListView) group.findViewById(R.id.goodShopList);
        assertTrue(waitFor(() -> texts(list, R.id.shopname).contains("好鞋馆")));
        list.getChildAt(texts(list, R.id.shopname).indexOf("好鞋馆")).findViewById(R.id.attentionimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
        MainAccountActivity login = (MainAccountActivity) Screens.next(group);
        ((TextView) login.findViewById(R.id.username)).setText("13800000000");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginbut).performClick();
        String[] haoxie = {"haoxie"};
        assertTrue(waitFor(() -> context.getContentResolver().query(ConcernColumns.CONTENT_URI, null, "app_name=?", haoxie, null).getCount() == 1));
        Cursor shop = context.getContentResolver().query(ConcernColumns.CONTENT_URI, new String[] {"shopType"}, "app_name=?", haoxie, null);
        shop.moveToFirst();
        // 天猫, as the list had it
        assertEquals(2, shop.getInt(0));
    }

    @Test
    public void aShopGroupOfATypeTheAppDoesNotKnowOpensNothing() throws Exception {
        server.server().data.root.getJSONArray("shopGroups").getJSONObject(1).put("groupType", 7);
        MainActivity main = Screens.mainScreen();
        main.findViewById(R.id.shop).performClick();
        View content = main.findViewById(R.id.content);
        assertTrue(waitFor(() -> texts(content, R.id.s_shopgroupname2).size() == 1));
        main.findViewById(R.id.item2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
