/*
 * Shows suits in a paged photo wall, 50 at a time, using request code 101 for the first page, 100
 * for each older page and 102 for the ad banner. lastTimeStamp is the paging cursor: a first page
 * asks for everything up to Long.MAX_VALUE, and later pages ask up to the oldest timestamp seen.
 * The "index" argument decides whether the wall gets an ad banner header or a channel header.
 * Tapping a suit opens the detail screen with the rest of the list and a Messenger to
 * pagingHandler. Through it, that screen can ask for more items or report where to scroll on
 * return.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvevik.gou.MXSuitDetailActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.SuitItemAdapter;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.request.AdRequest;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.request.SuitListRequest;
import com.elvevik.gou.view.AdvertiseViewPager;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.OperationView;
import com.elvevik.gou.view.photowall.PLA_AbsListView;
import com.elvevik.gou.view.photowall.PLA_AdapterView;
import com.elvevik.gou.view.photowall.PhotoWallView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXSuitFragment extends BaseFragment implements LoadingInfoView.RefreshListener, PLA_AbsListView.OnScrollListener,
        PLA_AdapterView.OnItemClickListener, PhotoWallView.IOSListViewListener {

    private PhotoWallView photoWall;

    private SuitItemAdapter adapter;

    /**
     * Paging cursor. It starts at Long.MAX_VALUE and is lowered as pages arrive.
     */
    private long lastTimeStamp = Long.MAX_VALUE;

    /**
     * Set by the detail screen and applied once in onResume, where -1 or 0 means there is nothing
     * to do.
     */
    private int pendingScrollPosition = -1;

    /**
     * Adapter indexes with header rows subtracted, so this one can go negative while a header is
     * on screen.
     */
    private int firstVisiblePosition = 0;

    private int lastVisiblePosition = 0;

    private ViewGroup headerView;

    private AdvertiseViewPager adViewPager;

    private Handler pagingHandler = new PagingHandler(this);

    private LoadingInfoView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.mlg_base_suit_fragment, container, false);
        return parent;
    }

    private void addHeaderForIndex() {
        // Index 0 gets the ad banner and index 1 the channel row; any other index gets no header.
        int position = getArguments().getInt("index");
        if (position == 0) {
            headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.mlg_cover_ad, null);
            adViewPager = (AdvertiseViewPager) headerView.findViewById(R.id.adviewpager);
            photoWall.addHeaderView(headerView);
            // The banner is registered as the intercept view with the wall, the activity and, when
            // the parent is a MainPagerFragment, with that parent too.
            photoWall.setIntereptView(headerView);
            ((MainActivity) getActivity()).setIntereptView(headerView);
            if (getParentFragment() instanceof MainPagerFragment) {
                ((MainPagerFragment) getParentFragment()).addInterceptView(headerView);
            }
            // The last stored ad ratio, or 0.36 before any has been stored, sizes the banner
            // before the ads arrive.
            float radio = PreferenceStore.getFloat("radio", 0.36f);
            if (radio > 0) {
                applyAdHeight(radio);
            }
            loadAds();
        } else if (position == 1) {
            List<ConverRequest.ConverItem> channels = AppUtils.getEditableChannels();
            // The channel header is added only when there are exactly four channels.
            if (channels != null && channels.size() == 4) {
                OperationView operationView = new OperationView(getActivity(), channels);
                photoWall.addHeaderView(operationView);
            }
        }
    }

    private void loadAds() {
        // Ads already held in the shared AdRequest.ads list are shown from a copy, with no new
        // request.
        if (AdRequest.ads != null) {
            List<AdRequest.AdItem> ads = new ArrayList<AdRequest.AdItem>();
            ads.addAll(AdRequest.ads);
            showAds(ads);
        } else {
            Message msg = handler.obtainMessage(102);
            Map<String, String> params = new HashMap<String, String>();
            params.put("adType", "3");
            params.put("ttid", AppUtils.getTtidParam(getActivity()));
            params.put("version", AppUtils.getAdVersion());
            new AdRequest(getActivity(), params, msg).execute();
        }
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        photoWall.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showNoDataState() {
        photoWall.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
    }

    private void applyAdHeight(double radio) {
        if (null != adViewPager) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adViewPager.getLayoutParams();
            // Height is the screen width times the ratio, rounded. Example: 1080px at 0.36 gives
            // 388.8, so 389.
            params.height = (int) Math.round(AppUtils.getScreenWidth(getActivity()) * radio);
            adViewPager.setLayoutParams(params);
        }
    }

    private void showAds(List<AdRequest.AdItem> ads) {
        // An empty ad list hides the banner.
        if (null != adViewPager && null != ads && ads.size() == 0) {
            adViewPager.setVisibility(View.GONE);
        } else {
            AdvertiseViewPager.AdvertisePagerAdapter adapter = new AdvertiseViewPager.AdvertisePagerAdapter(
                    getActivity(), ads, "gtb_index");
            adViewPager.setPagerAdapter(adapter);
            adViewPager.setShowIndicator(true);
            adViewPager.setVisibility(View.VISIBLE);
            // Auto-play starts here only once suits are shown; onResume also starts it.
            if (null != this.adapter && this.adapter.getCount() > 0) {
                adViewPager.startAutoPlay();
            }
            if (ads != null && ads.size() > 0) {
                applyAdHeight(ads.get(0).ratio);
                // The first ad's ratio sizes the banner now and is stored so addHeaderForIndex can
                // use it next time.
                PreferenceStore.putFloat("radio", (float) ads.get(0).ratio);
            }
        }
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        if (requestCode == 101 || requestCode == 100) {
            handleSuitResult(requestCode, result);
        } else if (requestCode == 102) {
            // A copy, as in loadAds: clearing the banner must not empty the shared AdRequest.ads.
            showAds(new ArrayList<AdRequest.AdItem>((ArrayList<AdRequest.AdItem>) result));
        }
    }

    private void handleSuitResult(int requestCode, Object result) {
        SuitListRequest.SuitListResult suitResult = (SuitListRequest.SuitListResult) result;
        loadingView.setVisibility(View.GONE);
        photoWall.setVisibility(View.VISIBLE);
        // && binds tighter than ||, so rows are updated when this page has suits or the wall
        // already has some. Only an empty page on an empty wall shows the no-data page.
        if (suitResult.suits != null && suitResult.suits.size() != 0 || adapter.getCount() != 0) {
            // The second argument tells the adapter whether this is a first page.
            adapter.addItems(suitResult.suits, requestCode == 101);
            if (requestCode == 101) {
                photoWall.stopRefresh();
                photoWall.setSelectionFromTop(0, 0);
            } else if (requestCode == 100) {
                photoWall.stopLoadMore();
                // An empty older page means the end was reached, so load-more is switched off.
                if (suitResult.suits == null || suitResult.suits.size() == 0) {
                    photoWall.setPullLoadEnable(false);
                }
            }
            if (suitResult.suits != null && suitResult.suits.size() > 0) {
                // A first page restarts the timestamp; otherwise Math.min keeps the oldest, so paging
                // never moves forward.
                lastTimeStamp = requestCode == 101 ? suitResult.minId : Math.min(suitResult.minId, lastTimeStamp);
            }
        } else {
            showNoDataState();
        }
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException ex) {
        // An ad failure with a banner present only hides the banner and leaves the suit list
        // alone.
        if (adViewPager != null && requestCode == 102) {
            adViewPager.setVisibility(View.GONE);
        } else {
            if (requestCode == 101) {
                photoWall.stopRefresh();
            } else if (requestCode == 100) {
                photoWall.stopLoadMore();
            }
            // With nothing shown, the error page replaces the wall and offers a retry; with rows
            // shown, only network codes 1001 and 1002 produce a toast.
            if (adapter.getCount() == 0) {
                photoWall.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showError(true);
            } else if (ex.getErrorCode() == 1002 || ex.getErrorCode() == 1001) {
                Toast.makeText(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
            LOG.error("load trend data error");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoWall = (PhotoWallView) view.findViewById(R.id.photoview);
        loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
        // Only loading older pages is offered; pull-to-refresh stays off.
        photoWall.setPullRefreshEnable(false);
        // Headers are added before the adapter is attached.
        if (null != getArguments() && getArguments().getBoolean("shouldShowAD")) {
            addHeaderForIndex();
        }
        adapter = new SuitItemAdapter(getActivity(), new ArrayList<>());
        photoWall.setAdapter(adapter);
        adapter.setEnabled(true);
        photoWall.setOnItemClickListener(this);
        photoWall.setIOSListViewListener(this);
        photoWall.setOnScrollListener(this);
        loadingView.setRefreshListener(this);
        loadSuits(101);
    }

    private void loadSuits(int requestCode) {
        requestSuits(requestCode, null);
    }

    /**
     * Example: code 101 sends maxts=9223372036854775807, while code 100 with lastTimeStamp 1500
     * sends maxts=1500. The loading page only replaces an empty wall.
     */
    private void requestSuits(int requestCode, Object initData) {
        long etime = Long.MAX_VALUE;
        if (adapter.getCount() == 0) {
            showLoadingState();
        }
        if (requestCode == 100) {
            etime = lastTimeStamp;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("size", 50 + "");
        params.put("action", "getsuit");
        params.put("maxts", etime + "");
        // The message's what carries the request code so the reply reaches the right branch, and
        // obj carries initData from the detail screen.
        Message msg = handler.obtainMessage(requestCode);
        msg.obj = initData;
        new SuitListRequest(getActivity(), params, msg).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops banner playback and drops its data. After adViewPager is nulled, the null checks
        // in applyAdHeight and onResume skip the banner.
        if (null != adViewPager) {
            adViewPager.stopAutoPaly();
            adViewPager.clearAllData();
        }
        loadingView = null;
        adViewPager = null;
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored.
        if (position >= photoWall.getHeaderViewsCount()) {
            Intent intent = new Intent(getActivity(), MXSuitDetailActivity.class);
            ArrayList items = new ArrayList();
            List cacheItems = adapter.getItems();
            // Positions count header rows, so the header count is subtracted. Example: with one
            // header, a tap at position 3 passes items from index 2 to the end.
            for (int i = position - photoWall.getHeaderViewsCount(); i < cacheItems.size(); i++) {
                items.add(cacheItems.get(i));
            }

            intent.putExtra("products", items);
            Messenger messager = new Messenger(pagingHandler);
            // 用于从detail界面返回，列表直接定位到最后选择的位置
            intent.putExtra("lastPosition", position);
            intent.putExtra("handler", messager);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        loadSuits(101);
    }

    @Override
    public void onLoadMore() {
        loadSuits(100);
    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null != photoWall) {
            // Example: with one header, firstVisibleItem 0 and 4 visible rows give first -1 and
            // last 3, so no preload runs until the header scrolls away.
            firstVisiblePosition = firstVisibleItem - photoWall.getHeaderViewsCount();
            lastVisiblePosition = firstVisiblePosition + visibleItemCount;
        }
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // Scroll state 0 means idle. Images preload only after scrolling stops, and only when the
        // first visible row is an item, not a header.
        if (scrollState == 0 && null != adapter
                && firstVisiblePosition >= 0 && lastVisiblePosition > 0) {
            adapter.preloadImages(firstVisiblePosition, lastVisiblePosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingScrollPosition > 0) {
            // The adapter is set again before jumping to the reported position.
            photoWall.setAdapter(adapter);
            photoWall.setSelectionFromTop(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
        }
        if (null != adViewPager) {
            adViewPager.startAutoPlay();
        }
    }

    // Handles requests from the detail screen: load the next page or remember the last viewed position
    private static class PagingHandler extends Handler {
        private WeakReference<MXSuitFragment> fragmentRef;

        public PagingHandler(MXSuitFragment fragment) {
            fragmentRef = new WeakReference<MXSuitFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                // A what of 101 from the detail screen loads the next older page (code 100) with
                // msg.obj as initData. A what of 100 stores arg1 for onResume to scroll to.
                if (msg.what == 101) {
                    fragmentRef.get().requestSuits(100, msg.obj);
                } else if (msg.what == 100) {
                    fragmentRef.get().pendingScrollPosition = msg.arg1;
                }
            }
        }
    }

}
