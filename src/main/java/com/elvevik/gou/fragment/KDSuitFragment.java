package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.KDSuitDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.PicWallAdapter;
import com.elvevik.gou.request.ClothesPairRequest;
import com.elvevik.gou.request.ClothesPairRequest.ClothesPair;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.PLA_AdapterView;
import com.elvevik.gou.view.photowall.PhotoWallView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo wall of outfits (suit tab of openType 0), newest first, page by page; an outfit opens the
 * swipeable KDSuitDetailActivity, which asks here for more pages.
 */
public class KDSuitFragment extends BaseFragment implements LoadingInfoView.RefreshListener,
        PLA_AdapterView.OnItemClickListener, PhotoWallView.IOSListViewListener {

    private PhotoWallView photoWall;

    private PicWallAdapter adapter;

    private LoadingInfoView loadingView;

    /** Oldest timestamp seen (ms); the next page ends there. */
    private long lastTimeStamp = Long.MAX_VALUE;

    private int pendingScrollPosition = -1;

    /** The detail screen's handler waiting for the next page. */
    private Handler pendingDetail;

    private Handler pagingHandler = new PagingHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_base_suit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoWall = (PhotoWallView) view.findViewById(R.id.photoview);
        loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
        photoWall.setPullRefreshEnable(false);
        adapter = new PicWallAdapter(getActivity(), new ArrayList<ClothesPair>());
        adapter.setDateHeaderEnabled(true);
        photoWall.setAdapter(adapter);
        photoWall.setOnItemClickListener(this);
        photoWall.setIOSListViewListener(this);
        loadingView.setRefreshListener(this);
        requestPairs(101);
    }

    /** 101 asks for the newest outfits, 100 for the page before lastTimeStamp. */
    private void requestPairs(int requestCode) {
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            photoWall.setVisibility(View.GONE);
            loadingView.showLoading();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "50");
        // the server counts in seconds
        params.put("maxTimeStamp", (requestCode == 100 ? lastTimeStamp / 1000L : Long.MAX_VALUE) + "");
        Message msg = handler.obtainMessage(requestCode);
        new ClothesPairRequest(getActivity(), params, msg).execute();
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        ClothesPairRequest.ClothesPairResult pairResult = (ClothesPairRequest.ClothesPairResult) result;
        if (requestCode == 100) {
            photoWall.stopLoadMore();
            if (pairResult.pairs.size() == 0) {
                photoWall.setPullLoadEnable(false);
            }
            if (pendingDetail != null) {
                Message msg = pendingDetail.obtainMessage();
                msg.obj = new ArrayList<ClothesPair>(pairResult.pairs);
                msg.sendToTarget();
                pendingDetail = null;
            }
        }
        if (pairResult.pairs.size() > 0) {
            adapter.addItems(pairResult.pairs, false);
            lastTimeStamp = Math.min(pairResult.minTimestamp, lastTimeStamp);
        }
        if (adapter.getCount() == 0) {
            photoWall.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showNoData();
        } else {
            loadingView.setVisibility(View.GONE);
            photoWall.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException ex) {
        if (requestCode == 100) {
            photoWall.stopLoadMore();
            pendingDetail = null;
        }
        if (adapter.getCount() == 0) {
            photoWall.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(true);
        }
        LOG.error("load clothes pairs error");
    }

    /** Passes the tapped outfit and all after it; "lastPosition" maps the detail pages back here. */
    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        int index = position - photoWall.getHeaderViewsCount();
        if (index >= 0) {
            ArrayList<ClothesPair> pairs = new ArrayList<ClothesPair>(adapter.getItems().subList(index, adapter.getCount()));
            Intent intent = new Intent(getActivity(), KDSuitDetailActivity.class);
            intent.putExtra("products", pairs);
            intent.putExtra("lastPosition", position);
            intent.putExtra("handler", new Messenger(pagingHandler));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        requestPairs(101);
    }

    @Override
    public void onLoadMore() {
        requestPairs(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the detail pages: show the outfit last viewed there
        if (pendingScrollPosition > 0) {
            photoWall.setSelectionFromTop(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
        }
    }

    /**
     * From the detail screen: 100 reports the position shown (arg1), 101 asks for the next page,
     * to be sent to the handler in obj.
     */
    private static class PagingHandler extends Handler {
        private WeakReference<KDSuitFragment> fragmentRef;

        PagingHandler(KDSuitFragment fragment) {
            fragmentRef = new WeakReference<KDSuitFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            KDSuitFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.adapter == null) {
                return;
            }
            fragment.pendingScrollPosition = msg.arg1;
            if (msg.what == 101 && fragment.pendingDetail == null && msg.obj instanceof Handler) {
                fragment.pendingDetail = (Handler) msg.obj;
                fragment.requestPairs(100);
            }
        }
    }
}
