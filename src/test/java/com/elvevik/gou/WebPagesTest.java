package com.elvevik.gou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AuthPlatform;
import com.elvevik.gou.server.StandInServerRule;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web screens that nothing in the app starts, opened with the extras they read: the Taobao
 * page and the help-buy page. Robolectric's WebView loads nothing, so the tests play the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static Intent page(Class<?> screen, String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("title", title);
    }

    @Test
    public void taobaoPageLoadsTheUrlShowsItsTitleAndKeepsTheNickname() {
        GetTaobaoWebviewActiviy activity = Robolectric.buildActivity(GetTaobaoWebviewActiviy.class,
                page(GetTaobaoWebviewActiviy.class, "h5.m.taobao.com/mlapp/mytaobao.html", "我的淘宝")).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.webview_title);
        assertEquals("我的淘宝", title.getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://h5.m.taobao.com/mlapp/mytaobao.html", shadow.getLastLoadedUrl());

        // the page finishes: a second later the screen asks it for its HTML, which it hands back
        shadow.getWebViewClient().onPageFinished(web, "http://h5.m.taobao.com/mlapp/mytaobao.html");
        shadow.getWebChromeClient().onReceivedTitle(web, "我的淘宝 - 手机淘宝");
        assertEquals("我的淘宝 - 手机淘宝", title.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:window.handler.transferData("));
        ((JsBridge) shadow.getJavascriptInterface("handler")).transferData("http://h5.m.taobao.com/mlapp/mytaobao.html",
                "<div class=\"user-login\">tb_小逛</div>");
        assertEquals("tb_小逛", AccountHelper.getTaobaoNick());
    }

    @Test
    public void helpBuyPageShowsProgressAndAnswersTheAccountLinkOfALoggedInUser() {
        AccountHelper.UserInfo user = new AccountHelper.UserInfo();
        user.userId = "u1001";
        user.headUrl = "";
        user.kduss = "kd-5ea1";
        AuthPlatform.Account2 phone = new AuthPlatform.Account2();
        phone.platform = "default";
        phone.userId = "13800000000";
        phone.name = "小逛";
        user.binds = new ArrayList<AuthPlatform.Account2>();
        user.binds.add(phone);
        AccountHelper.saveUserInfo(RuntimeEnvironment.getApplication(), user);

        HelpBuyActivity activity = Robolectric.buildActivity(HelpBuyActivity.class,
                page(HelpBuyActivity.class, "http://m.help.example/buy.html", "帮我买")).setup().get();
        assertEquals("帮我买", ((TextView) activity.findViewById(R.id.taobao_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.accountweb);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://m.help.example/buy.html", shadow.getLastLoadedUrl());

        View progress = activity.findViewById(R.id.load_progress);
        shadow.getWebViewClient().onPageStarted(web, "http://m.help.example/buy.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, "http://m.help.example/buy.html");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // the page's account link is answered by calling its function with the app account
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web,
                "http://m.help.example/kdssgtb?type=30&plat=default&func=onAccount&extparam=order7"));
        assertEquals("javascript: onAccount(\"u1001\",\"kd-5ea1\",\"order7\")", shadow.getLastLoadedUrl());
    }
}
