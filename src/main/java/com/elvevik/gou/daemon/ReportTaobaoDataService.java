package com.elvevik.gou.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.helper.AppUtils;

/**
 * 该类负责上报跳转到淘宝的数据
 */
public class ReportTaobaoDataService extends Service {
    private final static Logger logger = LoggerFactory.getLogger();

    private ReportHandler handler;
    private Looper       looper;
    private WebViewClient webViewClient = new ReportWebViewClient(this);
    private WebView webView;

    final void prepare(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建handler thread
        HandlerThread handlerThread = new HandlerThread("report_taobao", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new ReportHandler(this, looper);
        // 创建webview，并注册webView client 和javascript接口处理程序
        this.webView = new WebView(AppUtils.getAppContext());
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new ReportJsBridge(this), "handler");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        looper.quit();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            handler.sendEmptyMessage(0);
            logger.info("start to report taobao data");
        }
    }
}
