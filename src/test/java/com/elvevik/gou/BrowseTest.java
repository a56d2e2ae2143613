package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static com.elvevik.gou.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.server.StandInServerRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Browse jobs from the menu: categories with sorting and filtering, brands, search, daily top.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void categoryOpensItsGroupsAndTheirGoodsSortedAndFilteredByPrice() throws Exception {
        MainActivity main = Screens.mainScreen();
        main.findViewById(R.id.category).performClick();
        waitFor(() -> texts(main.findViewById(R.id.content), R.id.cateName).size() == 3);
        // the brand cell, then the stand-in's top categories
        assertEquals("[品牌, 女装, 鞋子]", texts(main.findViewById(R.id.content), R.id.cateName).toString());

        click((GridView) main.findViewById(R.id.listview), 2);
        CateSecondNewActivity groups = (CateSecondNewActivity) Screens.next(main);
        waitFor(() -> texts(groups.findViewById(R.id.listview), R.id.cate_text).size() > 0);
        assertEquals("[运动鞋]", texts(groups.findViewById(R.id.listview), R.id.cate_text).toString());

        click((AdapterView<?>) groups.findViewById(R.id.expend_child_grid), 0);
        ActivityController<CategoryBabyTabPager> shoes = Robolectric.buildActivity(CategoryBabyTabPager.class, shadowOf(groups).getNextStartedActivity()).setup();
        CategoryBabyTabPager goods = shoes.get();
        waitFor(() -> prices(goods).size() == 4);
        // 综合: newest first
        assertEquals("[229.00, 99.00, 329.00, 269.00]", prices(goods).toString());

        // 价格 sorts from the cheapest; a price range typed the wrong way round is put in order
        goods.selectTab(1);
        waitFor(() -> goods.getCurrentTab() == 1 && prices(goods).size() == 4);
        assertEquals("[99.00, 229.00, 269.00, 329.00]", prices(goods).toString());
        goods.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.minPriceTV)).setText("300");
        ((EditText) filter.findViewById(R.id.maxPriceTV)).setText("200");
        filter.findViewById(R.id.completebut).performClick();
        waitFor(() -> prices(goods).size() == 2);
        assertEquals("[229.00, 269.00]", prices(goods).toString());

        // back, then 女装 → 外套 shows the coats, not the shoes just left
        shoes.pause().stop().destroy();
        click((GridView) main.findViewById(R.id.listview), 1);
        CateSecondNewActivity women = (CateSecondNewActivity) Screens.next(main);
        waitFor(() -> texts(women.findViewById(R.id.listview), R.id.cate_text).size() == 2);
        click((AdapterView<?>) women.findViewById(R.id.expend_child_grid), 1);
        CategoryBabyTabPager coats = (CategoryBabyTabPager) Screens.next(women);
        waitFor(() -> prices(coats).size() == 2);
        assertEquals("[399.00, 159.00]", prices(coats).toString());
    }

    @Test
    public void aPriceOfALonePointIsAppliedAsTypedWithoutACrash() throws Exception {
        CategoryBabyTabPager goods = Robolectric.buildActivity(CategoryBabyTabPager.class, new Intent().putExtra("keyword", "鞋")).setup().get();
        waitFor(() -> prices(goods).size() == 4);
        goods.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.minPriceTV)).setText(".");
        ((EditText) filter.findViewById(R.id.maxPriceTV)).setText("200");
        filter.findViewById(R.id.completebut).performClick();
        assertFalse(filter.isShowing());
        assertEquals(".", goods.getFilterOption().priceRange.minPrice);
    }

    @Test
    public void brandCellOpensTheBrandsByCategoryAndABrandsGoods() throws Exception {
        MainActivity main = Screens.mainScreen();
        main.findViewById(R.id.category).performClick();
        waitFor(() -> texts(main.findViewById(R.id.content), R.id.cateName).size() == 3);
        click((GridView) main.findViewById(R.id.listview), 0);
        BrandsActivity brands = (BrandsActivity) Screens.next(main);
        assertTrue(waitFor(() -> texts(brands.getCurrentFragment(), R.id.cate_text).size() >= 3));
        // new arrivals: each category with the brands of its items
        View arrivals = brands.getCurrentFragment().getView();
        assertEquals("[女装, 鞋子]", texts(arrivals, R.id.brandNameTV).subList(0, 2).toString());
        assertEquals("[素简, 暖冬, 步步]", texts(arrivals, R.id.cate_text).subList(0, 3).toString());

        View shoes = withText(arrivals, "步步");
        AdapterView<?> grid = (AdapterView<?>) shoes.getParent().getParent();
        click(grid, 0);
        BrandDetailActivity brand = (BrandDetailActivity) Screens.next(brands);
        waitFor(() -> !texts(brand.findViewById(R.id.photoview), R.id.price).isEmpty());
        assertEquals("步步", ((TextView) brand.findViewById(R.id.brand_name)).getText().toString());
        assertEquals("总共4件商品", ((TextView) brand.findViewById(R.id.brand_baby_count)).getText().toString());
        // the running shoes at their preference price
        assertTrue(texts(brand.findViewById(R.id.photoview), R.id.price).contains("5.7-￥199"));
    }

    @Test
    public void searchShowsGoodsAndShopsKeepsTheHistoryAndRefusesAnEmptyKeyword() throws Exception {
        MainActivity main = Screens.mainScreen();
        main.findViewById(R.id.search).performClick();
        SearchTabActivity search = (SearchTabActivity) Screens.next(main);
        EditText keyword = (EditText) search.findViewById(R.id.seach_keyword);
        keyword.setText("   ");
        search.findViewById(R.id.search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());

        keyword.setText("鞋");
        assertTrue(waitFor(() -> texts(search.getCurrentFragment(), R.id.content).contains("运动鞋")));
        search.findViewById(R.id.search).performClick();
        ActivityController<CategoryBabyTabPager> shoes = Robolectric.buildActivity(CategoryBabyTabPager.class, shadowOf(search).getNextStartedActivity()).setup();
        CategoryBabyTabPager goods = shoes.get();
        waitFor(() -> prices(goods).size() == 4);
        assertEquals("[229.00, 99.00, 329.00, 269.00]", prices(goods).toString());

        // back, then 外套 shows the coats, not the shoes just left
        shoes.pause().stop().destroy();
        main.findViewById(R.id.search).performClick();
        SearchTabActivity coatSearch = (SearchTabActivity) Screens.next(main);
        ((EditText) coatSearch.findViewById(R.id.seach_keyword)).setText("外套");
        coatSearch.findViewById(R.id.search).performClick();
        CategoryBabyTabPager coats = (CategoryBabyTabPager) Screens.next(coatSearch);
        waitFor(() -> prices(coats).size() == 2);
        assertEquals("[399.00, 159.00]", prices(coats).toString());

        // the shops tab searches shops
        main.findViewById(R.id.search).performClick();
        SearchTabActivity shopSearch = (SearchTabActivity) Screens.next(main);
        shopSearch.selectTab(1);
        assertTrue(waitFor(() -> shopSearch.getCurrentTab() == 1));
        ((EditText) shopSearch.findViewById(R.id.seach_keyword)).setText("鞋");
        shopSearch.findViewById(R.id.search).performClick();
        SearchShopResultActivity shops = (SearchShopResultActivity) Screens.next(shopSearch);
        assertTrue(waitFor(() -> withText(shops.getWindow().getDecorView(), "好鞋馆") != null));
        assertTrue(withText(shops.getWindow().getDecorView(), "衣元小铺") == null);

        // the goods keywords come back as history, the last first, which the clear button empties
        main.findViewById(R.id.search).performClick();
        SearchTabActivity again = (SearchTabActivity) Screens.next(main);
        waitFor(() -> !texts(again.getCurrentFragment(), R.id.content).isEmpty());
        assertEquals("[外套, 鞋]", texts(again.getCurrentFragment(), R.id.content).toString());
        View clear = again.getCurrentFragment().getView().findViewById(R.id.clean_history);
        assertTrue(clear.isShown());
        clear.performClick();
        assertTrue(waitFor(() -> texts(again.getCurrentFragment(), R.id.content).isEmpty()));
        assertTrue(!clear.isShown());
    }

    @Test
    public void aKeywordThatMatchesNothingSaysSo() throws Exception {
        SearchTabActivity search = Robolectric.buildActivity(SearchTabActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.seach_keyword)).setText("帐篷");
        search.findViewById(R.id.search).performClick();
        CategoryBabyTabPager goods = (CategoryBabyTabPager) Screens.next(search);
        assertTrue(waitFor(() -> texts(goods.getCurrentFragment(), 0).contains("没有搜索到相关内容")));
    }

    @Test
    public void topPushOpensTheDailyTopOfItsCategory() throws Exception {
        BasePushAction.PushPayload payload = new BasePushAction.PushPayload();
        payload.type = 12;
        payload.targetId = "shoes";
        TopPagerTabActivity top = (TopPagerTabActivity) Screens.openPush(payload);
        waitFor(() -> top.getCurrentTab() == 1 && texts(top.getCurrentFragment(), R.id.favcount).size() == 4);
        // a tab per category; the shoes tab ranks its items by favourites
        assertEquals(1, top.getCurrentTab());
        assertEquals("[310, 150, 98, 64]", texts(top.getCurrentFragment(), R.id.favcount).toString());
    }

    @Test
    public void aDailyTopItemOpensTheProductsWithoutTheRowFillersAndTheListReturnsToTheOneShown() throws Exception {
        JSONArray items = server.server().data.root.getJSONArray("items");
        // women's items: one of a later day, alone in its row, and a fifth of the first day, so that
        // the detail screen reports its second page back
        items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "new1").put("timestamp", 1800000000000L));
        items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "old1").put("timestamp", 1700000000000L));
        ActivityController<TopPagerTabActivity> controller = Robolectric.buildActivity(TopPagerTabActivity.class,
                new Intent().putExtra("tabIndex", "women")).setup();
        waitFor(() -> !texts(controller.get().getCurrentFragment(), R.id.favcount).isEmpty());
        ListView list = (ListView) controller.get().getCurrentFragment().getView().findViewById(R.id.hotlistview);
        list.findViewById(R.id.pressphoto).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        List<String> ids = new ArrayList<String>();
        for (ProductItem product : (ArrayList<ProductItem>) intent.getSerializableExtra("products")) {
            ids.add(product.productId);
        }
        assertEquals("[new1, taobao1003, taobao1001, old1, taobao1002, taobao1004]", ids.toString());

        // the second product shown, the first of the earlier day: back in the list, its row (below the refresh header) is on top
        BabyDetailActivity detail = Robolectric.buildActivity(BabyDetailActivity.class, intent).setup().get();
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getFirstVisiblePosition());
    }

    /** The prices of the goods that the current tab's grid shows, in its order. */
    private static List<String> prices(CategoryBabyTabPager goods) {
        List<String> prices = new ArrayList<String>();
        AdapterView<?> grid = Screens.adapterView(goods.getCurrentFragment().getView().findViewById(R.id.photoview));
        for (int i = 0; grid.isShown() && i < grid.getAdapter().getCount(); i++) {
            prices.add(((ProductItem) grid.getAdapter().getItem(i)).originalPrice);
        }
        return prices;
    }
}
