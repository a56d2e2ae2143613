/*
 * Shows a paged list of items for one theme, identified by the temeID intent extra, asking for 24
 * items per page. Requests carry message type 100 for a first load or refresh, which resets to
 * page 1, or 101 for loading more; onRequestSucceeded and onRequestFailed branch on the same codes
 * to stop the list's refresh or load-more state and to swap between the list and the loading view.
 * The adapter posts back through handler14: message 101 asks for another page and message 100
 * records a row that onResume scrolls to once.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.adapter.AbstractBabyAdapter;
import com.elvevik.gou.adapter.BaseListAdapter;
import com.elvevik.gou.adapter.ThemeColumnAdapter;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.ThemeItemRequest;
import com.elvevik.gou.request.ThemeItemRequest.ThemeItem;
import com.elvevik.gou.request.ThemeItemRequest.ThemeItemResult;
import com.elvevik.gou.view.IOSListView;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeDetailActivity extends BaseActivity implements IOSListView.IOSListViewListener,
        LoadingInfoView.RefreshListener {
    private IOSListView listView;
    private BaseListAdapter<ThemeItem> adapter;
    private LoadingInfoView loadingView;
    private TextView titleView = null;
    private String themeTitle;
    private int page = 1;
    /**
     * -1 means no pending scroll; set by handler message 100 and reset after onResume applies it.
     */
    private int scrollPosition = -1;

    /**
     * For message 100, arg1 is divided by the adapter's view type used as a column count, then 1
     * is added; arg1 7 with 2 columns gives row 4 (7/2 = 3, plus 1). Message 101 passes msg.obj on
     * as the request tag.
     */
    private static class ThemeDetailHandler extends Handler {
        private WeakReference<ThemeDetailActivity> activityRef;

        public ThemeDetailHandler(ThemeDetailActivity activity) {
            activityRef = new WeakReference<ThemeDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            if (msg.what == 101) {
                activityRef.get().requestPage(101, msg.obj);
            }else if(msg.what == 100){
                int column = ((AbstractBabyAdapter)activityRef.get().adapter).getViewType();
                activityRef.get().scrollPosition = msg.arg1/column+1;
            }
        }
    }

    private Handler handler14 = new ThemeDetailHandler(this);

    /**
     * Builds a ThemeColumnAdapter holding handler14, the path by which the adapter's messages
     * reach ThemeDetailHandler.
     */
    private BaseListAdapter<ThemeItem> createAdapter(int showStyle,
            List<ThemeItem> items,
            String themeTitle) {
        return new ThemeColumnAdapter(this, items, handler14);
    }

    private void loadData(int type) {
        requestPage(type, null);
    }

    /**
     * The loading view appears only while nothing is listed, so loading more keeps current rows
     * visible. Type 100 resets to page 1; other types request the current page, which
     * onRequestSucceeded advances after each result it accepts. The tag travels in msg.obj.
     */
    private void requestPage(int type, Object tag) {
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }
        if (type == 100) {
            page = 1;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("theme_id", getIntent().getStringExtra("temeID"));
        param.put("page", String.valueOf(page));
        param.put("limit", "24");
        Message msg = handler.obtainMessage(type);
        msg.obj = tag;
        startRequest(new ThemeItemRequest(this, param, msg));
    }

    /**
     * Sets the title width to 70% of the screen and centres it; 1080 pixels wide gives 756.
     */
    private void setTitleText(String text) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleView
                .getLayoutParams();
        param.width = (int) (AppUtils.getScreenWidth(this) * 0.7);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(param);
        this.titleView.setText(text);
    }

    private void showTitleIfNotEmpty(String text) {
        if (!TextUtils.isEmpty(text)) {
            setTitleText(text);
        }
    }

    private void showLoadingState() {
        if (adapter == null || adapter.getCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingView.showLoading();
        }
    }

    /**
     * A failed refresh (100) swaps the list for the error view, whose refresh listener is this
     * activity. A failed load-more keeps the list and shows a toast only for error codes 1001 and
     * 1002.
     */
    @Override
    protected void onRequestFailed(int type, RequestException error) {
        if (type == 100) {
            listView.stopRefresh();
        } else if (type == 101) {
            listView.stopLoadMore();
        }
        if (type == 100) {// 用于刷新
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingView.showError(true);
        } else if (error.getErrorCode() == 1002 || error.getErrorCode() == 1001) {
            Toast.makeText(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No-data is shown only when the list is null, or empty while nothing is listed yet; an empty
     * load-more page on a filled list still takes the else branch. A refresh clears the adapter
     * before the new items are set, and each non-empty page sets the title from its first item's
     * themeName.
     */
    @Override
    protected void onRequestSucceeded(int type, Object result) {
        ThemeItemResult themeresult = (ThemeItemResult) result;
        List<ThemeItem> themeitems = themeresult.items;

        if (type == 100) {
            listView.stopRefresh();
        } else if (type == 101) {
            listView.stopLoadMore();
        }
        if (themeitems == null
                || (0 == themeitems.size() && (adapter == null || 0 == adapter
                        .getCount()))) {
            listView.setVisibility(View.GONE);
            loadingView.showNoData();
        } else {
            if (type == 100) {
                if (null != adapter) {
                    adapter.clear();
                }
            }
            if (adapter== null) {
                adapter = createAdapter(themeresult.showStyle, themeitems, themeTitle);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(themeitems);
            }
            // A page of fewer than 12 items, for example 5, turns load-more off; 12 to 24 items
            // leave it on.
            if (themeitems.size() < 12) {
                listView.setNoMoreData();
            }
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if(themeitems!= null && themeitems.size()>0){
                showTitleIfNotEmpty(themeitems.get(0).themeName);
            }
            page++;
        }

    }

    /**
     * Pull-to-refresh is disabled on the list; onRefresh serves both the list and loading-view
     * listener interfaces. An empty themeTitle extra falls back to a fixed default title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_theme_detail);

        listView = (IOSListView) findViewById(R.id.themelistview);
        this.titleView = (TextView) findViewById(R.id.themetitle);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        themeTitle = getIntent().getStringExtra("themeTitle");
        themeTitle = TextUtils.isEmpty(themeTitle)? "美丽购":themeTitle;
        showTitleIfNotEmpty(themeTitle);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        loadingView.setRefreshListener(this);
        listView.setIOSListViewListener(this);
        listView.setPullRefreshEnable(false);
        loadData(100);
    }

    @Override
    public void onLoadMore() {
        loadData(101);
    }

    @Override
    public void onRefresh() {
        loadData(100);
    }

    /**
     * Applies a row saved by handler message 100 once, then resets to -1 so later resumes do not
     * jump again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(scrollPosition>0){
            listView.setSelectionFromTop(scrollPosition, 0);
            scrollPosition = -1;
        }
    }
}
