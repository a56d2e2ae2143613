package com.elvevik.gou;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.recommend.RecWebViewFragment;
import com.elvevik.gou.recommend.SuitFragment;
import com.elvevik.gou.server.StandInServerRule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The recommendation pages of a suit: SuitFragment (picture, stats, tags, products, voice clip)
 * and RecWebViewFragment (a web page), each given its JSON in the "data" HistoryItem's imageUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendSuitPagesTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private FragmentActivity host;

    private View open(Fragment page, String json) {
        HistoryItem item = new HistoryItem();
        item.kind = 3;
        item.imageUrl = json;
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        page.setArguments(args);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return page.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aSuitPageShowsItsStatsTagsAndProductsAndATagSearches() throws Exception {
        String image = "http://img.geilicdn.example/suit_s2_300x400.png";
        JSONObject suit = new JSONObject().put("title", "通勤一身").put("imgUrl", image)
                .put("audioUrl", "http://img.geilicdn.example/voice/s2.mp3").put("duration", 15)
                .put("time", System.currentTimeMillis() - 36 * 3600 * 1000L).put("viewCount", 120).put("likeCount", 8)
                .put("tags", new JSONArray().put("外套").put("乐福鞋"))
                .put("products", new JSONArray().put(new JSONObject().put("productId", "taobao1003")
                        .put("photoUrl", "http://img.geilicdn.example/taobao1003_300x400.png")));
        View page = open(new SuitFragment(), suit.toString());
        ImageView picture = (ImageView) page.findViewById(R.id.image);
        waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 300);

        assertEquals(View.VISIBLE, page.findViewById(R.id.root).getVisibility());
        assertEquals("通勤一身", text(page, R.id.title));
        assertEquals("昨天 120 8 15''", text(page, R.id.time) + " " + text(page, R.id.num_views) + " "
                + text(page, R.id.num_like) + " " + text(page, R.id.dl_duration));
        ViewGroup tags = (ViewGroup) page.findViewById(R.id.tags_panel);
        assertEquals(2, tags.getChildCount());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.items)).getChildCount());
        assertEquals(300, picture.getDrawable().getIntrinsicWidth());
        assertEquals("左右滑动可以切换搭配", ShadowToast.getTextOfLatestToast());

        Button tag = (Button) tags.getChildAt(1).findViewById(R.id.tag);
        tag.performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(CategoryBabyTabPager.class.getName(), search.getComponent().getClassName());
        assertEquals("乐福鞋", search.getStringExtra("keyword"));

        ((ViewGroup) page.findViewById(R.id.items)).getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(BabyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("taobao1003", ((ArrayList<ProductItem>) detail.getSerializableExtra("products")).get(0).productId);
    }

    @Test
    public void aSuitFromHoursAgoShowsItsAgeInHours() throws Exception {
        JSONObject suit = new JSONObject().put("title", "通勤一身").put("time", System.currentTimeMillis() - 3 * 3600 * 1000L - 60000L);
        View page = open(new SuitFragment(), suit.toString());

        assertEquals("3小时前", text(page, R.id.time));
    }

    @Test
    public void aVoiceClipTheServerDoesNotHaveBringsThePlayButtonBack() throws Exception {
        JSONObject suit = new JSONObject().put("title", "通勤一身").put("audioUrl", "http://img.geilicdn.example/voice/none.mp3");
        View page = open(new SuitFragment(), suit.toString());

        page.findViewById(R.id.dl).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_notice).getVisibility());
        waitFor(() -> page.findViewById(R.id.play).isShown());

        assertEquals(View.GONE, page.findViewById(R.id.loading_notice).getVisibility());
        assertEquals("加载失败，请检查网络后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWebPageOpensItsAddressWithJavaScript() throws Exception {
        View page = open(new RecWebViewFragment(), new JSONObject().put("url", "m.shop.example/suit/s2.html").toString());
        WebView web = (WebView) page.findViewById(R.id.web_view);

        assertEquals("http://m.shop.example/suit/s2.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("左右滑动可以切换搭配", ShadowToast.getTextOfLatestToast());
    }
}
