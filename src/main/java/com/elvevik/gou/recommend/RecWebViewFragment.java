package com.elvevik.gou.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.recommend.model.PageInfo;
import com.elvevik.gou.util.ToastUtil;
import com.elvevik.gou.view.LoadingInfoView;

/**
 * Shows a suit's page in a WebView with JavaScript enabled. Nothing is set up unless the "data"
 * argument holds a HistoryItem.
 */
public class RecWebViewFragment extends BaseFragment
{
    private HistoryItem detail;

    LoadingInfoView loadingView;

    WebView webView = null;

    private String url = null;

    @Override
    public void onVisible()
    {
        super.onVisible();

        if (getActivity() instanceof BabyDetailActivity) {
            ((BabyDetailActivity)getActivity()).updateTitle((HistoryItem)getArguments().getSerializable("data"));
        }
    }

    Handler handler = new LoadHandler(this);

    private WebViewClient webViewClient = new WebClient(this);

    private WebChromeClient chromeClient = new ChromeClient(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.rec_webview_page, container, false);
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        detail = (HistoryItem)getArguments().getSerializable("data");
    }

    @Override
    public void onViewCreated(View root, Bundle state)
    {
        super.onViewCreated(root, state);
        // When detail is null, webView stays null, which is why onDestroy() checks it before cleanup.
        if (null != detail) {
            webView = (WebView)root.findViewById(R.id.web_view);
            loadingView = (LoadingInfoView)root.findViewById(R.id.LoadingInfo);

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);

            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);

            webView.setOnTouchListener(new TouchListener(this));

            loadPage();

            ToastUtil.show(getActivity(), R.string.suggest_hint_second);
        }
    }

    @Override
    public void onDestroy()
    {
        // The WebView is detached from its parent before it is destroyed, and the field is nulled
        // after super.onDestroy(), so later calls find no view.
        if (null != webView) {
            webView.stopLoading();
            ((ViewGroup)webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.destroy(); // delete all the key reference to alloc memory.
        }
        super.onDestroy();
        webView = null;
    }

    private void loadPage()
    {
        // The page's JSON travels in imageUrl. If parse returns null, no URL is loaded.
        PageInfo info = PageInfo.parse(detail.imageUrl);
        if (null != info) {
            url = info.url;
            if (!url.startsWith("http")) {
                url = "http://" + info.url;
            }
            webView.loadUrl(url);
        }
    }

}
