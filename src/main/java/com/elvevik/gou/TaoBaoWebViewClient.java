/*
 * Web client behind TaoBaoBuyActivity's purchase WebView. Each page start records the product id
 * from the URL in the activity's extraText. It may also open a deep link when the jumptaobao
 * config forces it. Each page finish queues a delayed message on handler12, which the next page
 * start cancels, and injects scripts. Resource requests are first offered to the activity's
 * dataHelper, which can supply content inline or hand it to a main-thread task. Jump results call
 * a page JavaScript function with the user's id and kduss.
 */
package com.elvevik.gou;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.taobao.TaobaoUtil;
import com.elvevik.gou.intercept.InterceptResult;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

class TaoBaoWebViewClient extends HrefWebViewClient {

    final TaoBaoBuyActivity activity;

    TaoBaoWebViewClient(TaoBaoBuyActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the jumptaobao config as JSON. When its webforce flag is true, it builds a deep link
     * from this URL and the current extraText and opens it. Missing config, bad JSON and any other
     * exception are swallowed, so the page keeps loading normally.
     */
    private void parseParams(String url) {
        try {
            String str = AppUtils.getConfigValue(AppUtils.getAppContext(), "jumptaobao");
            if (!TextUtils.isEmpty(str)) {
                JSONObject json = new JSONObject(str);
                if (json.optBoolean("webforce")) {
                    String deeplink = TaobaoUtil.getJumpUrl(url, "", activity.extraText);
                    activity.openTaobaoUrl(deeplink);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onJumpStart() {
        activity.markChatLaunched();
    }

    @Override
    protected void onResult(int id, String arg, Object arg2) {
        // arg2 is cast to JumpParams. When arg2 is null the method does nothing.
        if (arg2 != null) {
            HrefWebViewClient.JumpParams params = (HrefWebViewClient.JumpParams) arg2;
            AccountHelper.UserInfo info = AccountHelper.getUserInfo(activity);
            // Missing user fields become empty strings. For a signed-out user with func cb and
            // extParam x, the loaded URL is javascript: cb('','','x').
            String username = TextUtils.isEmpty(info.userId) ? "" : info.userId;
            String kduss = TextUtils.isEmpty(info.kduss) ? "" : info.kduss;
            String result = "javascript: " + params.func + "('" + username + "','" + kduss + "','" + params.extParam + "')";
            activity.webView.loadUrl(result);
            BaseActivity.log.debug("jump action\uff1a[" + result + "]");
        }
    }

    @Override
    public void jump(Context context, HrefWebViewClient.JumpParams params) {
        super.jump(context, params);
        // Types "28" and "29" both close the activity after the base jump has run. Other types
        // leave it open.
        if ("28".equals(params.type)) {
            activity.finish();
        } else if ("29".equals(params.type)) {
            activity.finish();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // The URL travels as obj of message 0 on handler12 and is delivered one second later,
        // unless a new page start removes it first.
        Message msg = activity.handler12.obtainMessage(0);
        msg.obj = url;
        activity.handler12.sendMessageDelayed(msg, 1000);
        activity.injectTabScript(webView, url);
        activity.transferDataToPage(webView, url);
        BaseActivity.log.debug("page finish url:" + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        BaseActivity.log.debug("taobao buy\uff0curl\uff1a" + url);
        activity.loadProgress.setVisibility(View.VISIBLE);
        // Drops a finish message still pending from the previous page, so it is not delivered with
        // that page's URL.
        activity.handler12.removeMessages(0);
        String itemId = TaobaoUtil.getProductID(url);
        if (!TextUtils.isEmpty(itemId)) {
            activity.extraText = itemId;
        }
        // extraText persists across pages, so parseParams runs whenever a product id is known,
        // whether from this URL or an earlier one.
        if (!TextUtils.isEmpty(activity.extraText)) {
            parseParams(url);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // On a load error, the activity reloads the failing URL through loadWithResolvedHost
        // before the base handling runs.
        activity.loadWithResolvedHost(view, failingUrl);
        BaseActivity.log.error("request url error\uff0curl\uff1a" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * WebView calls this off the main thread, so UI work is posted through runOnMainThread or
     * handler12. data: URLs pause briefly and take the default path. For other URLs, dataHelper
     * decides: no result or empty content falls through, type 0 serves the content inline with its
     * content type, type 1 posts InterceptResultLoadTask, and any other type falls through.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        // Every request, data: URLs included, also posts a UrlLoadTask on the main thread.
        AppUtils.runOnMainThread(new UrlLoadTask(this, url));
        if (url != null && url.startsWith("data:")) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
            response = super.shouldInterceptRequest(view, url);
        } else {
            InterceptResult result = activity.dataHelper.intercept(view.getContext(), url);
            if (result == null || TextUtils.isEmpty(result.getContent())) {
                response = super.shouldInterceptRequest(view, url);
            } else if (result.getType() == 0) {
                response = new WebResourceResponse(result.getContentTypeOrDefault(), "UTF-8", new ByteArrayInputStream(result.getContent().getBytes()));
            } else if (result.getType() == 1) {
                activity.handler12.post(new InterceptResultLoadTask(this, view, result));
                // Returning a non-null response stops WebView from fetching this URL itself, and
                // the posted task handles the intercepted result.
                response = new WebResourceResponse(null, null, null);
            } else {
                response = super.shouldInterceptRequest(view, url);
            }
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Overridden URLs also update extraText, and a jump check for the URL is posted on the
        // view one second later.
        String itemId = TaobaoUtil.getProductID(url);
        if (!TextUtils.isEmpty(itemId)) {
            activity.extraText = itemId;
        }
        view.postDelayed(new TaoBaoJumpCheckTask(this, url), 1000);
        return super.shouldOverrideUrlLoading(view, url);
    }
}
