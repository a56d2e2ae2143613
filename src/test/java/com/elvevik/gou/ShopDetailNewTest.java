package com.elvevik.gou;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static com.elvevik.gou.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.fragment.ShopProductTabFragment;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.server.StandInServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The new shop page (job 62): opened with the shop's app name, it shows the shop's header and,
 * under the product tabs, the shop's products from queryIShoppingSimple.do.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailNewTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static ShopDetailNewActivity open(String shop) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailNewActivity.class)
                .putExtra("subappname", shop).putExtra("refer", "");
        ShopDetailNewActivity activity = Robolectric.buildActivity(ShopDetailNewActivity.class, intent).setup().get();
        waitFor(() -> !texts(activity.getWindow().getDecorView(), R.id.price).isEmpty());
        return activity;
    }

    private static List<String> followedShops() {
        List<String> shops = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ConcernColumns.CONTENT_URI,
                new String[] { "app_name", "entrance_name" }, null, null, null);
        while (c.moveToNext()) {
            shops.add(c.getString(0) + " " + c.getString(1));
        }
        c.close();
        return shops;
    }

    @Test
    public void showsTheShopAndItsProductsUnderTheTabs() throws Exception {
        ShopDetailNewActivity activity = open("yiyuan");

        View page = activity.getWindow().getDecorView();
        assertEquals("[衣元小铺]", texts(page, R.id.shopDetailPageName).toString());
        assertEquals("[杭州]", texts(page, R.id.shoplocation).toString());
        ShopProductTabFragment tabs = (ShopProductTabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_tag");
        assertEquals(1, tabs.getFragments().size());
        // the shop's four items with their discounts
        assertEquals("[6.1-￥159, 6.0-￥119, 5.7-￥399, 5.6-￥89]",
                texts(tabs.getCurrentFragment().getView(), R.id.price).toString());
    }

    @Test
    public void aCategoryChosenInTheFilterReloadsTheProductsOfThatCategory() throws Exception {
        ShopDetailNewActivity activity = open("yiyuan");
        activity.findViewById(R.id.title_promotion).performClick();
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("[全部, 连衣裙, 外套]", texts(filter, R.id.categoryName).toString());

        ((View) withText(filter, "外套").getParent()).performClick();
        View page = activity.getWindow().getDecorView();
        waitFor(() -> texts(page, R.id.price).size() == 2);
        assertEquals("[6.1-￥159, 5.7-￥399]", texts(page, R.id.price).toString());
    }

    @Test
    public void aShopTheServerDoesNotKnowShowsTheRetryPanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailNewActivity.class)
                .putExtra("subappname", "nosuchshop").putExtra("refer", "");
        ShopDetailNewActivity activity = Robolectric.buildActivity(ShopDetailNewActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        waitFor(() -> !texts(page, R.id.message).isEmpty());
        assertEquals("[内容加载失败\n点击页面重新加载]", texts(page, R.id.message).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void theStarFollowsTheShopAndCountsItOnceLoggedIn() throws Exception {
        AccountHelper.UserInfo user = new AccountHelper.UserInfo();
        user.userId = "u1001";
        AccountHelper.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        ShopDetailNewActivity activity = open("haoxie");
        View star = activity.findViewById(R.id.title_favorite);
        View page = activity.getWindow().getDecorView();

        star.performClick();
        assertTrue(star.isSelected());
        assertEquals("[haoxie 好鞋馆]", followedShops().toString());
        assertEquals("[1]", texts(page, R.id.attentionNum).toString());

        star.performClick();
        assertFalse(star.isSelected());
        assertTrue(followedShops().isEmpty());
        assertEquals("[0]", texts(page, R.id.attentionNum).toString());
    }
}
