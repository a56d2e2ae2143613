/*
 * Shows a list of image urls from the intent as one generated HTML page in a scrollable WebView,
 * with optional pinch zoom whose on-screen buttons are hidden. Every touch goes to a
 * GestureDetector before normal dispatch, and the current zoom scale decides whether the base
 * class's back swipe may fire. On finish, the time the screen was active goes back to the caller
 * as the result. On destroy, the WebView is detached and torn down.
 */
package com.elvevik.gou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.view.SupportScrollEventWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BabyDetailImageWebviewActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        SupportScrollEventWebView.ScrollListener {

    private SupportScrollEventWebView webView;

    private GestureDetector gestureDetector;

    private Logger logger = LoggerFactory.getDefaultLogger();

    @Override
    protected boolean isLastActivityInTask() {
        // Returning false means finish never redirects to MainActivity from this screen, whatever
        // the task holds.
        return false;
    }

    @Override
    public boolean canBack(MotionEvent event) {
        // After onDestroy nulls the view, nothing blocks the back gesture.
        if (webView == null) {
            return true;
        }

        float scale = webView.getScale();

        // Allows the back gesture only near the unzoomed size. A scale of 1.0 gives 0 < 0.2 and
        // allows it; 1.5 gives 0.5 and blocks it, so swipes while zoomed in are not taken as back.
        return scale - 1 < 0.2f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, but its result is ignored, so the WebView still
        // receives the full stream through super.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // remainTime carries the accumulated active time back to the caller.
        data.putExtra("remainTime", getActiveDuration());
        setResult(Activity.RESULT_OK, data);
        super.finish();
        // Called after super.finish so this exit animation replaces the default one.
        overridePendingTransition(0, R.anim.mlg_scale_out);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_bd_imageviewer_webview);
        // Read before the settings below, since it decides whether zoom is turned on.
        zoomEnabled = getIntent().getBooleanExtra("zoom", false);
        webView = (SupportScrollEventWebView) findViewById(R.id.bd_webview);
        webView.setDrawingCacheEnabled(true);
        webView.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_HIGH);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // Wide viewport plus overview mode lays the page out at the WebView's width, which the
        // 100% image widths below fill.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // Cached copies are used whenever present, even if expired; the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollListener(this);
        if (zoomEnabled) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            // Zoom stays enabled; only the on-screen buttons are hidden.
            disableZoomControls(webView);
        }

        ArrayList<String> imgs = getIntent().getStringArrayListExtra("imgs");
        StringBuilder html = new StringBuilder("<html><head><title>宝贝详情</title></head><body style=\"margin: 0; padding: 0\">");
        // Each url becomes a full-width, centered image in its own div, stacked in intent order;
        // an empty list yields an empty body.
        for (int i = 0; i < imgs.size(); i++) {
            html.append("<div style=\"width:100%; background-color:#ffffff; padding:0 0; text-align:center; margin:0 auto; \"><img src=\"" + imgs.get(i) + "\" width=\"100%\" /></div>");
        }
        html.append("</body></html>");
        // A null base URL gives the page no origin of its own, so each img src is used as written.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", "");

        gestureDetector = new GestureDetector(this, this);
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
    }
    
    /**
     * Set from the zoom extra in onCreate; false unless the caller asks for zoom.
     */
    private boolean zoomEnabled = false;
    
    // Hides the built-in zoom buttons via reflection, depending on the API level
    @SuppressLint("NewApi")
	private void disableZoomControls(WebView v) {
        try {
            // Below API 11 the buttons belong to a private ZoomButtonsController, whose container
            // is hidden directly. Later versions call setDisplayZoomControls(false) on the
            // settings. Both are reached by reflection.
            if (Build.VERSION.SDK_INT < 11) {
                Method getZoomButtonsController = WebView.class.getDeclaredMethod("getZoomButtonsController");
                getZoomButtonsController.setAccessible(true);
                Object zoomButtonsController = getZoomButtonsController.invoke(v);
                if (zoomButtonsController != null) {
					View container = ((ZoomButtonsController) zoomButtonsController).getContainer();
                    container.setVisibility(View.GONE);
                }
            } else {
                Method setDisplayZoomControls = webView.getSettings().getClass().getDeclaredMethod("setDisplayZoomControls", boolean.class);
                setDisplayZoomControls.setAccessible(true);
                setDisplayZoomControls.invoke(webView.getSettings(), false);
            }
        } catch (Exception e) {
            // A failure is only logged, so zoom still works with the buttons possibly showing.
            logger.exception("disable controls error", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Stops loading and detaches the view from its parent before destroy; nulling the
            // field makes canBack return true afterwards.
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // These detector callbacks do nothing and claim no event.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Wall-clock millis of the latest scroll reported through the ScrollListener; 0 until the
     * first scroll.
     */
    long lastScrollTime = 0;

    @Override
    public void onScroll(WebView view) {
        lastScrollTime = System.currentTimeMillis();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
