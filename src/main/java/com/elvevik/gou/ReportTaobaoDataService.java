/*
 * Walks the three Taobao mobile lists named by pageKeys in an off-screen WebView, stores the
 * entries found in them, and then sends requests for the pending ones. Each start queues the first
 * page of the first list on a background worker thread, and the page itself is loaded on the main
 * thread. callJs makes a loaded page hand its body HTML back through the "handler" JavaScript
 * interface, and onTransferData posts that HTML to the worker. On the worker, reportPage parses
 * the HTML, saves new rows and queues the next page until the walk ends, then importPendingItems
 * sends product and shop ids onward. pageIndex and pageNumber carry the position from one page to
 * the next.
 */
package com.elvevik.gou;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevik.gou.filter.ProductInfo;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.taobao.TaobaoUtil;
import com.elvevik.gou.taobao.TaobaoUtil.TaobaoDataItem;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.ItemInfoRequest;
import com.elvevik.gou.request.ShopImportRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ReportTaobaoDataService extends Service {
    private static final Logger logger = LoggerFactory.getDefaultLogger();

    WebView webView;

    private Looper looper;

    private WorkerHandler workerHandler;

    /**
     * Runs on the background HandlerThread from onCreate, so parsing, queries and inserts stay off
     * the main thread, and messages are handled one at a time in order.
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TRANSFER_DATA:
                    reportPage((String)msg.obj);
                    break;

                case MSG_LOAD_PAGE:
                    loadPage((String)msg.obj);
                    break;

                case MSG_IMPORT_ITEMS:
                    importPendingItems();
                    break;

                case MSG_ADD_TO_CART:
                    addToCart((CartPayload)msg.obj);
                    break;
                    
                default:
                    break;
            }
        }
    }

    /**
     * Index into pageKeys and pageTypes of the list being read; it equals their length once all
     * lists are done.
     */
    private int pageIndex = 0;

    /**
     * One-based page of the current list, substituted for "!!" in its URL.
     */
    private int pageNumber = 1;

    /**
     * Parallel to pageTypes: the list at index i is parsed with type pageTypes[i], and reportPage
     * visits the lists in this order.
     */
    private static String[] pageKeys = {
            "shopCollect", "productCollect", "buyCartURL"
    };

    private static int[] pageTypes = {
            0, 1, 2
    };

    private static final int MSG_TRANSFER_DATA = 100;

    private static final int MSG_LOAD_PAGE = 101;

    private static final int MSG_IMPORT_ITEMS = 102;

    private static final int MSG_ADD_TO_CART = 1002;

    protected Handler mainHandler = new ReportDataCallback(this);

    /**
     * Registered under the name "handler", so page script calls window.handler.transferData; these
     * calls arrive on a WebView background thread, not the main thread.
     */
    public class TransferData {
        @JavascriptInterface
        public void transferData(String shellName, String html) {
            onTransferData(shellName, html);
        }
    }

    /**
     * Only the HTML goes to the worker, and shellName is not used. The nickname is read from the
     * same HTML and saved only when one is found.
     */
    public void onTransferData(String shellName, String html) {
        Message msg = workerHandler.obtainMessage(MSG_TRANSFER_DATA);
        msg.obj = html;
        msg.sendToTarget();
        String nickName = TaobaoUtil.getTaobaoNickname(html);
        if (!TextUtils.isEmpty(nickName)) {
            AccountHelper.saveTaobaoNick(nickName);
        }
        logger.debug("obtain taobao nickname：["+nickName+"]");
    }

    private WebViewClient webViewClient = new ReportPageFinishClient(this);

    /**
     * Returns null, so binding to this service is not supported and it only runs when started.
     */
    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("report_taobao", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        workerHandler = new WorkerHandler(looper);

        webView = new WebView(this);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new TransferData(), "handler");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops pending worker messages before the WebView is torn down.
        looper.quit();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        workerHandler = null;
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        // A null intent, as on a system restart of the service, starts no walk; otherwise each
        // start resets to page 1 of the first list.
        if (intent != null) {
            pageIndex = 0;

            pageNumber = 1;

            String url = buildPageUrl(pageKeys[pageIndex], pageNumber);
            Message msg = workerHandler.obtainMessage(MSG_LOAD_PAGE);
            msg.obj = url;
            workerHandler.sendMessage(msg);

            logger.debug("start to report taobao data");
        }
    }

    /**
     * WebView calls must run on the main thread, so the load is posted there as a WebViewLoadTask;
     * an empty url loads nothing.
     */
    private void loadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            AppUtils.runOnMainThread(new WebViewLoadTask(this, url));
        }
        logger.debug("start to load url：" + url);
    }

    /**
     * Uses the config value for the key, or a built-in mobile URL when that value is empty, then
     * replaces every "!!" with the page number, so shopCollect page 2 ends in "queryColShop-2".
     * The default cart URL has no "!!", so the page number changes nothing there.
     */
    private String buildPageUrl(String key, int page) {
        String url = null;
        if ("productCollect".equals(key)) {
            url = AppUtils.getConfigValue(this, "productCollect");
            if (TextUtils.isEmpty(url)) {
                url = "http://h5.m.taobao.com/fav/index.htm#!goods/queryColGood-!!";
            }

        } else if ("shopCollect".equals(key)) {
            url = AppUtils.getConfigValue(this, "shopCollect");
            if (TextUtils.isEmpty(url)) {
                url = "http://h5.m.taobao.com/fav/index.htm?#!shop/queryColShop-!!";
            }
        } else if ("buyCartURL".equals(key)) {
            url = AppUtils.getConfigValue(this, "buyCartURL");
            if (TextUtils.isEmpty(url)) {
                url = "http://h5.m.taobao.com/cart/index.htm#cart";
            }
        }
        return url.replaceAll("!!", "" + page);
    }

    /**
     * An empty or missing result moves on to page 1 of the next list. A non-empty page is saved
     * and the next page of the same list is queued, except for the cart list, which is read once.
     * Trace: shop page 1 with 5 items saves them and loads shop page 2; an empty shop page 2 loads
     * product page 1; a cart page, empty or not, ends the walk with MSG_IMPORT_ITEMS.
     */
    private void reportPage(String html) {
        // HTML that arrives after the walk has passed the last list only triggers the import.
        if (pageIndex == pageTypes.length) {
            workerHandler.sendEmptyMessage(MSG_IMPORT_ITEMS);
            return;
        }

        List<TaobaoDataItem> list = TaobaoUtil.parseTaobaoData(pageTypes[pageIndex], html);
        if (list == null || list.size() == 0) {
            if (pageIndex == pageKeys.length - 1) {
                workerHandler.sendEmptyMessage(MSG_IMPORT_ITEMS);
                return;
            }

            pageIndex++;
            pageNumber = 1;
        } else {
            saveItems(list);

            pageNumber++;
            if (pageNumber > 1 && "buyCartURL".equals(pageKeys[pageIndex])) {
                pageIndex++;
                pageNumber = 1;
            }

            if (pageIndex == pageKeys.length) {
                workerHandler.sendEmptyMessage(MSG_IMPORT_ITEMS);
                return;
            }
        }

        String url = buildPageUrl(pageKeys[pageIndex], pageNumber);
        Message msg = workerHandler.obtainMessage(MSG_LOAD_PAGE);
        msg.obj = url;
        workerHandler.sendMessage(msg);
    }

    /**
     * Each item is looked up by taobao_id, and only unseen ids become insert operations with
     * should_import 0. All inserts go in one applyBatch, and a failure there is logged and
     * otherwise ignored.
     */
    private void saveItems(List<TaobaoDataItem> itemList) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < itemList.size(); i++) {
            Cursor c = AppUtils.getAppContext().getContentResolver()
                    .query(FenvolinContract.TaobaoFavColumns.CONTENT_URI, new String[] {
                        "_id"
                    }, "taobao_id=?", new String[] {
                        itemList.get(i).itemID
                    }, null);
            if (c != null) {
                if (c.getCount() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("taobao_id", itemList.get(i).itemID);
                    cv.put("name", itemList.get(i).itemValue);
                    cv.put("type", itemList.get(i).type);
                    cv.put("should_import", 0);

                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(FenvolinContract.TaobaoFavColumns.CONTENT_URI);

                    builder.withValues(cv);
                    ops.add(builder.build());
                } else {
                    logger.debug("has import the taobao item，item id is：" + itemList.get(i).itemID);
                }
                c.close();
            }
        }

        if (ops.size() > 0) {
            try {
                AppUtils.getAppContext().getContentResolver()
                        .applyBatch(FenvolinContract.AUTHORITY, ops);
                logger.debug("has insert taobao data，size：" + ops.size());
            } catch (Exception ex) {
                logger.exception("add taobao data error", ex);
            }
        }

    }

    /**
     * Reads every row still marked should_import 0. Type 1 rows go one by one to addItemIfNew;
     * type 0 rows are gathered as shop ids and sent together in one ShopImportRequest; rows of any
     * other type are not sent here.
     */
    private void importPendingItems() {
        Map<String, String> listItemID = new IdentityHashMap<String, String>();
        Cursor c = AppUtils
                .getAppContext()
                .getContentResolver()
                .query(FenvolinContract.TaobaoFavColumns.CONTENT_URI,
                        new String[] {
                                "taobao_id", "name", "type"
                        }, "should_import=0", null, null);
        if (c != null) {
            while (c.moveToNext()) {
                TaobaoDataItem info = new TaobaoDataItem();
                info.itemID = c.getString(0);
                info.itemValue = c.getString(1);
                info.type = c.getInt(2);
                if (info.type == 1) {
                    addItemIfNew(info);
                } else if (info.type == 0) {
                    // a new key object per entry, so the identity map keeps every shop id
                    listItemID.put(new String("shop_id"),
                            info.itemID);

                }
            }
            c.close();
        }

        if (listItemID.size() > 0) {
            new ShopImportRequest(AppUtils.getAppContext(), listItemID).execute();
        }
    }

    /**
     * The item id gets the "taobao" prefix, so item 123 is checked and requested as "taobao123".
     * The request's reply goes to mainHandler as message 1000 with the item as obj.
     */
    private void addItemIfNew(TaobaoDataItem info) {
        if (isAlreadyRecorded("taobao" + info.itemID)) {
            logger.debug("the baby is exist，baby id is：" + info.itemID);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", "taobao" + info.itemID);
            Message msg = mainHandler.obtainMessage(1000);
            msg.obj = info;
            new ItemInfoRequest(AppUtils.getAppContext(), params, msg).execute();
        }
    }

    /**
     * True when the id is already in the baby collection, or in the import table with type 1, 3 or
     * 0; a null cursor counts as not found.
     */
    private boolean isAlreadyRecorded(String babyId) {
        Cursor cursor = getContentResolver().query(FenvolinContract.BabyCollectionColumns.CONTENT_URI,
                new String[] {
                    "_id"
                }, "baby_id=?", new String[] {
                    babyId
                }, null);
        if (cursor != null) {
            int size = cursor.getCount();
            cursor.close();
            if (size > 0) {
                return true;
            }
        }

        cursor = getContentResolver().query(FenvolinContract.ImportTaobaoColumns.CONTENT_URI,
                new String[] {
                    "_id"
                }, "item_id=? and type in(1,3,0)", new String[] {
                    babyId
                },
                null);
        if (cursor != null) {
            int size = cursor.getCount();
            cursor.close();
            if (size > 0) {
                logger.error("baby has obtain id：" + babyId);
                return true;
            }
        }

        return false;
    }

    /**
     * Loads a javascript: URL that calls the registered interface with js as the first argument
     * and the page's body HTML as the second; any exception is dropped.
     */
    void callJs(WebView view, String js) {
        try {
            if (view != null) {
                view.loadUrl("javascript:window.handler.transferData('" + js
                        + "',document.body.innerHTML);");
            }
        } catch (Exception ex) {
            // swallow it
        }
    }

    /**
     * Stores the cart entry as an import-table row of type 2 under the "taobao"-prefixed id, with
     * the product's toString as its value, after setting the product's productId to that same id.
     * A null cart does nothing, and any exception, including a failed batch, is dropped.
     */
    private void addToCart(CartPayload data) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        try {
            ProductInfo e = (ProductInfo) data.cart;
            TaobaoDataItem item = data.item;
            if (e != null) {
                e.productId = "taobao" + item.itemID;
                ContentValues cv = new ContentValues();
                cv.put("item_id", "taobao" + item.itemID);
                cv.put("value", e.toString());
                cv.put("type", 2);

                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(FenvolinContract.ImportTaobaoColumns.CONTENT_URI);
                builder.withValues(cv);
                operations.add(builder.build());
                AppUtils.getAppContext().getContentResolver()
                        .applyBatch(FenvolinContract.AUTHORITY, operations);
                logger.debug("add taobao cart success，babyName:" + e.toString());
            }
        } catch (Exception ex) {
            // swallow it
        }
    }

    /**
     * Pairs a cart object, which addToCart casts to ProductInfo, with the Taobao item it belongs
     * to.
     */
    private class CartPayload {

        public Object cart;

        public TaobaoDataItem item;
    }
}
