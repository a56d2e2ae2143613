/*
 * Shows a paged promotion product list for one category, filling it first from a per-category
 * cache and then from search requests. requestPage builds the query from pageIndex and categoryId,
 * and the success and failure callbacks use the request code (100 refresh or first page, 101 load
 * more) to stop the matching list indicator and switch between list, loading, error and empty
 * views. FragmentHandler receives load-more and scroll-position messages from the adapter or,
 * through a Messenger, from the detail screen. The items are saved back to the cache in
 * onDestroyView, and the scroll position is restored in onDataDisplayed and onResume.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.BigPromotionAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.SearchRequest;
import com.elvevik.gou.view.IOSListView;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BJPromotionFragment extends PromotionBaseFragment implements
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {

  private static final Logger LOG2 = LoggerFactory.getLogger("elvevik");

  private IOSListView listView;
  private BigPromotionAdapter adapter;
  private LoadingInfoView loadingView;

  /**
   * Replaced in getCacheKey by the "categoryID" argument, so requests made after that call use the
   * argument's value.
   */
  private String categoryId = "Combine_Default";

  /**
   * Page number sent with the next request; it is raised by one after each successful response
   * that is added to the adapter.
   */
  private int pageIndex = 0;
  /**
   * First visible row, recorded when scrolling stops or set by a message 100, and used by
   * onDataDisplayed to reattach the adapter and scroll back.
   */
  private int scrollPosition = 0;
  /**
   * 上次滚动的位置
   */
  private int pendingScrollPosition = -1;

  //处理加载更多和保存滚动位置的handler
  private Handler listHandler = new FragmentHandler(this);


  /**
   * Static class holding the fragment only through a WeakReference, so queued or cross-screen
   * messages don't keep a destroyed fragment alive; messages that arrive after it is collected are
   * dropped.
   */
  private static class FragmentHandler extends Handler {

    private WeakReference<BJPromotionFragment> fragmentRef;

    public FragmentHandler(BJPromotionFragment fragment) {
      fragmentRef = new WeakReference<BJPromotionFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      if (fragmentRef.get() != null) {
        // 101 asks for the next page and passes msg.obj through as the request param; 100 carries
        // a row index in arg1, e.g. arg1 = 12 makes the next onResume scroll to row 12.
        if (msg.what == 101) {
          fragmentRef.get().requestPage(101, msg.obj);
        } else if (msg.what == 100) {
          fragmentRef.get().pendingScrollPosition = msg.arg1;
          fragmentRef.get().scrollPosition = msg.arg1;
        }
      }
    }
  }

  /**
   * 显示加载数据状态
   */
  private void showLoadingState() {
    loadingView.setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
    loadingView.showLoading();
  }

  @Override
  protected void loadData(int state) {

  }

  /**
   * 加载数据
   */
  private void requestPage(int requestCode, Object param) {
    // The full-screen loading view is shown only while nothing is in the adapter, so a load-more
    // on a filled list keeps the list visible.
    if (adapter == null || adapter.getCount() == 0) {
      //第一页时，显示加载中状态
      showLoadingState();
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("page", pageIndex + "");
    params.put("categoryId", categoryId);
    params.put("apiv", "3");
    params.put("pageSize", "50");

    // The message carries the request code and param, which is how the outcome callbacks tell a
    // refresh (100) from a load-more (101).
    Message msg = handler.obtainMessage(requestCode);
    msg.obj = param;
    SearchRequest request = new SearchRequest(getActivity(), params, msg);
    request.execute();
  }

  private void loadData2(int state) {
    requestPage(state, null);
  }

  @Override
  protected String getCacheKey() {
    Bundle b = getArguments();
    if (b != null) {
      categoryId = b.getString("categoryID");
    }
    return "promotiondata_" + categoryId;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.mlg_promotion_view, container, false);
  }

  @Override
  protected void onRequestFailed(int requestCode, RequestException error) {
    if (requestCode == 100) {
      listView.stopRefresh();
    } else if (requestCode == 101) {
      listView.stopLoadMore();
    }
    // An empty list gets the full error view with retry; a filled list keeps its content and only
    // shows a toast for error codes 1001 and 1002.
    if (adapter == null || adapter.getCount() == 0) {
      //内容为空时，展示错误视图
      listView.setVisibility(View.GONE);
      loadingView.setVisibility(View.VISIBLE);
      loadingView.showError(true);
    } else {
      //内容不为空时，显示错误提示
      if (error.getErrorCode() == 1002
          || error.getErrorCode() == 1001) {
        Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onRequestSucceeded(int requestCode, Object result) {
    SearchRequest.SearchResult data = (SearchRequest.SearchResult) result;
    if (requestCode == 101) {
      listView.stopLoadMore();
    } else if (requestCode == 100) {
      listView.stopRefresh();
    }
    List<ProductItem> products = data.products;
    // Only an empty first result with a non-null empty product list shows the no-data view; a null
    // list still takes the else branch.
    if (adapter.getCount() == 0 && products != null && products.size() == 0) {
      listView.setVisibility(View.GONE);
      loadingView.showNoData();
    } else {
      loadingView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      if (requestCode == 101) {
        if (!data.hasMore) {
          listView.setNoMoreData();
        }
      }
      // Passing true for code 100 and false for 101 is how the adapter is told whether the
      // response is a refresh or an appended page.
      adapter.addItems(products, requestCode == 100);
      pageIndex++;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (IOSListView) view.findViewById(R.id.listview);
    loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
    loadingView.setRefreshListener(this);
    // The adapter gets listHandler so it can post message 101 for the next page; pull-to-refresh
    // is disabled, so refresh comes only from showData or the loading view's retry.
    adapter = new BigPromotionAdapter(getActivity(), new ArrayList<ProductItem>(), listHandler);
    listView.setAdapter(adapter);
    listView.setIOSListViewListener(this);
    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);
    listView.setPullRefreshEnable(false);
  }

  @Override
  protected CachedDataLoader<ProductItem> createCache() {
    // The true flag is handed to CachedDataLoader as its ignoreIO argument.
    return new PromotionCache(getActivity(), true);
  }


  @Override
  public void showData(List<ProductItem> data) {
    // A cache hit is shown at once without a network request; a null or empty cache triggers the
    // first page request with code 100.
    if (data != null && data.size() > 0) {
      adapter.appendItems(data);
      loadingView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      LOG2.debug("loading top data from cache，cache size：" + data.size());
    } else {
      loadData2(100);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (adapter != null) {
      // Items are copied into a new list before saveToCache and before adapter.clear() runs.
      List<ProductItem> items = adapter.getItems();
      if (items != null && items.size() > 0) {
        List<ProductItem> list = new ArrayList<ProductItem>();
        list.addAll(items);
        saveToCache(list);
      }
      adapter.clear();
      // Detached with the view. onDataDisplayed reattaches it only when scrollPosition is above 0.
      listView.setAdapter(null);
    }
  }

  @Override
  public void onDataDisplayed() {
    if (scrollPosition > 0) {
      listView.setAdapter(adapter);
      // A top offset of 0 puts the saved row at the list's top edge.
      listView.setSelectionFromTop(scrollPosition, 0);
    }
  }

  /**
   * 跳转详情页
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
    // Header rows are not products, so clicks on them are ignored.
    if (position < listView.getHeaderViewsCount()) {
      return;
    }
    Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
    ArrayList<ProductItem> items = new ArrayList<ProductItem>();
    List<ProductItem> temp = adapter.getItems();

    // Adapter indices are list positions minus the header count, e.g. one header and position 3
    // start the copy at item 2; the detail screen gets the clicked item and every item after it.
    for (int i = position - listView.getHeaderViewsCount(); i < temp.size(); i++) {
      items.add(temp.get(i));
    }
    intent.putExtra("products", items);
    // The Messenger wraps listHandler, so the detail screen can post message 100 with a scroll
    // position or message 101 to load more.
    Messenger messenger = new Messenger(listHandler);
    intent.putExtra("lastPosition", position);
    intent.putExtra("handler", messenger);
    startActivity(intent);
  }

  @Override
  public void onLoadMore() {
    loadData2(101);
  }

  @Override
  public void onRefresh() {
    loadData2(100);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // The position is saved only once scrolling settles, not on each scroll frame.
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      scrollPosition = view.getFirstVisiblePosition();
    }
  }

  /**
   * Cache loader that stores each ProductItem as its JSON string and rebuilds it with
   * ProductItem.fromJson.
   */
  private class PromotionCache extends CachedDataLoader<ProductItem> {

    public PromotionCache(Context context, boolean ignoreIO) {
      super(context, ignoreIO);
    }

    @Override
    protected ProductItem deserialize(String content) {
      return ProductItem.fromJson(content);
    }

    @Override
    protected String serialize(ProductItem value) {
      return value.toJson();
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // 此处处理其他页面返回时，保留滚动位置。
    if (pendingScrollPosition > 0) {
      listView.setSelectionFromTop(pendingScrollPosition, 0);
      // Reset to -1 so the position is applied only once per returned message; a value of 0 is
      // never applied.
      pendingScrollPosition = -1;
    }
  }

}
