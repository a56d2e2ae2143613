package com.elvevik.gou;

import static com.elvevik.gou.Screens.mainScreen;
import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elvevik.gou.fragment.PagerTabFragment;
import com.elvevik.gou.fragment.PromotionContainerFragment;
import com.elvevik.gou.fragment.TopContainerFragment;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract.ConverColumns;
import com.elvevik.gou.server.StandInServerRule;
import com.elvevik.gou.view.AnimationExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens that nothing in the app starts, opened as their own code expects: the channel picker,
 * the second-level category list, and the daily top and promotion containers of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void channelPickerShowsATabPerGroupWithItsChannels() throws Exception {
        RecommChannelNewActivity picker = Robolectric.buildActivity(RecommChannelNewActivity.class).setup().get();
        FragmentManager fm = picker.getSupportFragmentManager();
        waitFor(() -> !texts(currentTab(fm, R.id.settings_content_container), R.id.item_name).isEmpty());

        assertEquals(View.GONE, picker.findViewById(R.id.loading_view).getVisibility());
        assertEquals("[女装, 鞋子, 家居]", texts(picker.findViewById(R.id.settings_content_container), R.id.title).toString());
        // the first tab's grid
        assertEquals("[连衣裙, 外套]", texts(currentTab(fm, R.id.settings_content_container), R.id.item_name).toString());
        // the first tile's add mark adds its channel, and a second tap removes it
        GridView grid = (GridView) currentTab(fm, R.id.settings_content_container).getView().findViewById(R.id.gridview);
        grid.getChildAt(0).findViewById(R.id.item_add).performClick();
        assertTrue(waitFor(() -> grid.getChildAt(0).findViewById(R.id.item_add).isSelected()));
        assertEquals("dress", AppUtils.getOrderChannels().get(0).id);
        grid.getChildAt(0).findViewById(R.id.item_add).performClick();
        assertTrue(waitFor(() -> !grid.getChildAt(0).findViewById(R.id.item_add).isSelected()));
        assertTrue(AppUtils.getChannels().isEmpty());
    }

    @Test
    public void aChannelStoredWhileThePickerIsPausedIsMarkedSubscribed() throws Exception {
        ActivityController<RecommChannelNewActivity> controller = Robolectric.buildActivity(RecommChannelNewActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        assertTrue(waitFor(() -> !texts(currentTab(fm, R.id.settings_content_container), R.id.item_name).isEmpty()));
        GridView grid = (GridView) currentTab(fm, R.id.settings_content_container).getView().findViewById(R.id.gridview);
        assertFalse(grid.getChildAt(0).findViewById(R.id.item_add).isSelected());

        controller.pause();
        ContentValues channel = new ContentValues();
        channel.put("id", "dress");
        channel.put("name", "连衣裙");
        controller.get().getContentResolver().insert(ConverColumns.CONTENT_URI, channel);
        controller.resume();
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.item_add).isSelected());

        assertTrue(grid.getChildAt(0).findViewById(R.id.item_add).isSelected());
        assertFalse(grid.getChildAt(1).findViewById(R.id.item_add).isSelected());
    }

    private CategorySecondActivity openWomenCategories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategorySecondActivity.class)
                .putExtra("parentid", "women").putExtra("category_name", "女装").putExtra("subcategory", "women");
        CategorySecondActivity screen = Robolectric.buildActivity(CategorySecondActivity.class, intent).setup().get();
        waitFor(() -> !texts(screen.listView, R.id.cate_text).isEmpty());
        return screen;
    }

    @Test
    public void secondLevelCategoriesOpenTheChosenGroupWithItsSubcategories() throws Exception {
        CategorySecondActivity screen = openWomenCategories();

        assertEquals("女装", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals("[女装]", texts(screen.listView, android.R.id.text1).toString());
        assertEquals("[连衣裙, 外套]", texts(screen.listView, R.id.cate_text).toString());

        // the 外套 row opens the coats
        screen.listView.performItemClick(screen.listView.getChildAt(2), 2, 2);
        CategoryBabyTabPager coats = (CategoryBabyTabPager) Screens.next(screen);
        waitFor(() -> texts(coats.getCurrentFragment(), R.id.price).size() == 2);
        assertEquals("[￥159, ￥399]", texts(coats.getCurrentFragment(), R.id.price).toString());
    }

    @Test
    public void tappingAGroupClosesItWhenItsAnimationEndsAndATapOpensItAgain() throws Exception {
        CategorySecondActivity screen = openWomenCategories();
        AnimationExpandableListView list = screen.listView;

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        waitFor(() -> !list.isGroupExpanded(0));
        assertEquals("[]", texts(list, R.id.cate_text).toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> texts(list, R.id.cate_text).size() == 2);
        assertTrue(list.isGroupExpanded(0));
        assertEquals("[连衣裙, 外套]", texts(list, R.id.cate_text).toString());
    }

    @Test
    public void dailyTopContainerShowsATabPerCategoryAndTheFirstOnesTopList() throws Exception {
        MainActivity main = mainScreen();
        TopContainerFragment top = new TopContainerFragment();
        main.showMainFragment(top);
        waitFor(() -> top.isAdded() && !texts(currentTab(top.getChildFragmentManager(), R.id.top_page_content), R.id.favcount).isEmpty());

        assertEquals("[女装, 鞋子, 家居]", texts(top.getView(), R.id.title).toString());
        // the women's items of the stand-in, most favoured first
        assertEquals("[230, 120, 86, 45]", texts(currentTab(top.getChildFragmentManager(), R.id.top_page_content), R.id.favcount).toString());
    }

    @Test
    public void promotionContainerShowsThePromotionTabsAndTheFirstOnesItems() throws Exception {
        MainActivity main = mainScreen();
        PromotionContainerFragment promotion = new PromotionContainerFragment();
        main.showMainFragment(promotion);
        waitFor(() -> promotion.isAdded() && !texts(currentTab(promotion.getChildFragmentManager(), R.id.main_fragment_container), R.id.babynameTV).isEmpty());
        Fragment tab = currentTab(promotion.getChildFragmentManager(), R.id.main_fragment_container);

        assertEquals("[女装特价, 限时抢, 半价]", texts(promotion.getView(), R.id.title).toString());
        // the women's items with a promotion price
        assertEquals("[碎花连衣裙]", texts(tab, R.id.babynameTV).toString());
        assertEquals("[￥79]", texts(tab, R.id.priceTV).toString());
    }

    /** The current tab of the tab pager that fm put in container, or null while it has no view. */
    private static Fragment currentTab(FragmentManager fm, int container) {
        PagerTabFragment tabs = (PagerTabFragment) fm.findFragmentById(container);
        return tabs == null || tabs.getView() == null ? null : tabs.getCurrentFragment();
    }
}
