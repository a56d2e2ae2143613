/*
 * Shows suits in a PhotoWallView and pages through them 50 at a time using a "maxts" cursor.
 * Request code 101 reloads from the newest suits with Long.MAX_VALUE, and 100 fetches older ones
 * from maxTimestamp, which only moves down to the smallest minId seen. Replies reach onSuitsLoaded
 * through onRequestSucceeded, which switches between the loading, empty and list views, adds the
 * items and stops the refresh or load-more indicator. Clicking an item opens SuitDetailActivity
 * with the items from that one onward, the clicked position and a Messenger over uiHandler, so the
 * detail screen can ask this list for more.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvevik.gou.R;
import com.elvevik.gou.SuitDetailActivity;
import com.elvevik.gou.adapter.SuitItemAdapter;
import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.request.SuitListRequest;
import com.elvevik.gou.request.SuitListRequest.SuitListResult;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.elvevik.gou.view.photowall.PLA_AbsListView;
import com.elvevik.gou.view.photowall.PLA_AbsListView.OnScrollListener;
import com.elvevik.gou.view.photowall.PLA_AdapterView;
import com.elvevik.gou.view.photowall.PLA_AdapterView.OnItemClickListener;
import com.elvevik.gou.view.photowall.PhotoWallView;
import com.elvevik.gou.view.photowall.PhotoWallView.IOSListViewListener;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSuitFragment extends BaseFragment implements RefreshListener,
        OnScrollListener, OnItemClickListener, IOSListViewListener {
    private PhotoWallView photoWall;
    private SuitItemAdapter suitAdapter;
    /**
     * Starts at Long.MAX_VALUE and is lowered only by Math.min in onSuitsLoaded.
     */
    private long maxTimestamp = Long.MAX_VALUE;
    private LoadingInfoView loadingView;

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        photoWall.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showEmptyState() {
        photoWall.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
    }

    private void loadSuits(int requestCode) {
        loadSuits(requestCode, null);
    }

    // 100 loads older suits, 101 reloads from the newest
    void loadSuits(int requestCode, Object extra) {
        // The full-screen loader appears only while the list is empty; otherwise the existing
        // items stay visible during the request.
        if (suitAdapter.getCount() == 0) {
            showLoadingState();
        }
        // For example, after a page whose minId was 5000, code 100 sends maxts "5000", while 101
        // always sends "9223372036854775807".
        long ts = requestCode == 100 ? maxTimestamp : Long.MAX_VALUE;
        Map params = new HashMap();
        params.put("size", "50");
        params.put("action", "getsuit");
        params.put("maxts", ts + "");
        Message m = handler.obtainMessage(requestCode);
        // extra waits for the answer: onSuitsLoaded forwards the loaded items to it when it is a
        // Messenger.
        requestExtra = extra;
        new SuitListRequest(getActivity(), params, m).execute();
    }

    /**
     * -1 means nothing pending. onResume() applies a positive value once, then resets it.
     */
    int pendingScrollPosition = -1;

    /**
     * The extra of the last loadSuits, for its answer.
     */
    private Object requestExtra;

    /**
     * When both the reply and the list are empty, only the empty view is shown and no answer goes
     * to extra.
     */
    private void onSuitsLoaded(int requestCode, Object result, Object extra) {
        SuitListResult response = (SuitListResult) result;
        loadingView.setVisibility(View.GONE);
        photoWall.setVisibility(View.VISIBLE);
        if ((response.suits == null || response.suits.size() == 0)
                && suitAdapter.getCount() == 0) {
            showEmptyState();
        } else {
            // The second argument is true only for a reload (101).
            suitAdapter.addItems(response.suits, requestCode == 101);
            if (requestCode == 101) {
                photoWall.stopRefresh();
                // After a reload the wall jumps back to its first row.
                photoWall.setSelectionFromTop(0, 0);
            } else if (requestCode == 100) {
                photoWall.stopLoadMore();
                if (response.suits == null || response.suits.size() == 0) {
                    // An empty page of older suits turns off pull-to-load, which marks the end of
                    // the list.
                    photoWall.setPullLoadEnable(false);
                }
            }
            if (response.suits != null && response.suits.size() > 0) {
                // Math.min keeps the cursor moving backward only: with 5000 stored, a later reload
                // whose minId is 9000 leaves it at 5000.
                maxTimestamp = Math.min(response.minId, maxTimestamp);
            }
            // instanceof is already false for null, so the null test adds nothing; a non-Messenger
            // extra gets no answer.
            if (extra != null && extra instanceof Messenger) {
                try {
                    Messenger handler = (Messenger) extra;
                    Message m = new Message();
                    m.obj = response.suits;
                    // The loaded list, which can be null, is sent as obj; a failed send is
                    // ignored.
                    handler.send(m);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dcat_view_base_suiteitem, container, false);
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException error) {
        // The indicator for the failed kind of load is stopped first, so it does not keep
        // spinning.
        if (requestCode == 101) {
            photoWall.stopRefresh();
        } else if (requestCode == 100) {
            photoWall.stopLoadMore();
        }
        // The full error view with retry replaces the list only when nothing is shown; with items
        // on screen, only error codes 1002 and 1001 produce a toast.
        if (suitAdapter.getCount() == 0) {
            photoWall.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(true);
        } else {
            if (error.getErrorCode() == 1002
                    || error.getErrorCode() == 1001) {
                Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试",
                        Toast.LENGTH_SHORT).show();
            }
        }
        LOG.error("load trend data error");
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        // Replies with other codes are ignored, and requestExtra is paired with whichever of 100
        // or 101 arrives.
        if (requestCode == 100 || requestCode == 101) {
            onSuitsLoaded(requestCode, result, requestExtra);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoWall = (PhotoWallView) view.findViewById(R.id.photo_wall);
        loadingView = (LoadingInfoView) view.findViewById(R.id.suit_loading_view);
        // Pull-to-refresh is off, so a reload comes only from the loading view's retry, which
        // calls onRefresh.
        photoWall.setPullRefreshEnable(false);

        suitAdapter = new SuitItemAdapter(getActivity(), new ArrayList());
        photoWall.setAdapter(suitAdapter);
        suitAdapter.setEnabled(true);

        photoWall.setOnItemClickListener(this);
        photoWall.setIOSListViewListener(this);
        photoWall.setOnScrollListener(this);
        loadingView.setRefreshListener(this);
        loadSuits(101);
    }

    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Rows in the header area are ignored. With one header, a click at position 5 copies data
        // items from index 4 to the end.
        if (position >= photoWall.getHeaderViewsCount()) {
            Intent intent = new Intent(getActivity(), SuitDetailActivity.class);
            ArrayList<ProductSummary> items = new ArrayList<ProductSummary>();
            List<ProductSummary> datas = suitAdapter.getItems();
            for (int i = position - photoWall.getHeaderViewsCount(); i < datas.size(); i++) {
                items.add(datas.get(i));
            }
            intent.putExtra("products", items);
            Messenger handler = new Messenger(uiHandler);
            // lastPosition is the raw position, headers included, which SuitDetailActivity adds to
            // the page index in its messages.
            intent.putExtra("lastPosition", position);
            intent.putExtra("handler", handler);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        loadSuits(100);
    }

    @Override
    public void onRefresh() {
        loadSuits(101);
    }

    private Handler uiHandler = new LoadMoreHandler(this);

    @Override
    public void onScroll(PLA_AbsListView view, int fvi, int vic, int ti) {
        if (photoWall != null) {
            // While a header is still on screen firstVisibleItem becomes negative, which
            // onScrollStateChanged treats as no range to preload.
            firstVisibleItem = fvi - photoWall.getHeaderViewsCount();
            lastVisibleItem = firstVisibleItem + vic;
        }
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // Images are preloaded only when the scroll state is 0 and the visible range has been
        // computed by onScroll.
        if (scrollState == 0 && suitAdapter != null
                && firstVisibleItem >= 0 && lastVisibleItem > 0) {
            suitAdapter.preloadImages(firstVisibleItem, lastVisibleItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set again before jumping, and the position is then cleared so the jump
        // runs once.
        if (pendingScrollPosition > 0) {
            photoWall.setAdapter(suitAdapter);
            photoWall.setSelectionFromTop(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
        }
    }

}
