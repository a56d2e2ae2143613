/*
 * Shows the detail of one suit passed as the ProductSummary "data" argument. When the view is
 * created it keeps five item slots and requests the detail with code 100. On success, bindDetail
 * shows SuitImgFragement in the container and fills a thumbnail slot for each of up to five items.
 * Tapping a slot switches the container between that item's SuiteItemListFragment and the image
 * fragment, and detailShown records which one is showing. The back key returns from an item list
 * to the images.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.request.SuitRequest;
import com.elvevik.gou.request.SuitRequest.SuitItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuitDetailFragment extends BaseFragment implements RefreshListener {
    private ProductSummary suitInfo;
    private SuitRequest.SuitInfo suitDetail;
    private LoadingInfoView loadingView;
    private ViewGroup contentView;

    /**
     * The request is tagged 100, but neither callback checks the code.
     */
    private void requestDetail() {
        showLoading();
        Map params = new HashMap();
        params.put("action", "getsuitdetail");
        // the list keeps a suit's id in title
        params.put("suitid", suitInfo.title);
        Message m = handler.obtainMessage(100);
        new SuitRequest(getActivity(), params, m).execute();
    }

    /**
     * Filled from item0 to item4 in onViewCreated; items beyond the fifth get no slot.
     */
    private ViewGroup[] itemViews = new ViewGroup[5];
    /**
     * True while the image fragment fills the container and false while an item list does;
     * handleKeyEvent reads it.
     */
    private boolean detailShown = true;

    /**
     * Does nothing until a detail has loaded, because the image fragment is built from suitDetail.
     */
    private void showImageFragment() {
        if (suitDetail != null) {
            Fragment f = new SuitImgFragement();
            Bundle args = new Bundle();
            args.putSerializable("data", suitDetail);
            f.setArguments(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
            ft.replace(R.id.container_view, f);
            ft.commitAllowingStateLoss();
            detailShown = true;
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    /**
     * The slot's state before the toggle decides the view: tapping the selected slot returns to
     * the images, while any other slot opens its list, gets selected and deselects the rest, so at
     * most one slot stays selected.
     */
    private void onItemSelected(View v, SuitItem item) {
        if (v.isSelected()) {
            showImageFragment();
            detailShown = true;
        } else {
            showItemList(item);
            detailShown = false;
        }
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            for (int i = 0; i < itemViews.length; i++) {
                // Slots are matched by view id, so the five slot ids must differ.
                if (v.getId() != itemViews[i].getId()) {
                    itemViews[i].setSelected(false);
                }
            }
        }
    }

    private void bindDetail(SuitRequest.SuitInfo detail) {
        suitDetail = detail;
        Fragment f = new SuitImgFragement();
        Bundle args = new Bundle();
        args.putSerializable("data", detail);
        f.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The first image fragment is placed without the slide animations used for later swaps.
        ft.replace(R.id.container_view, f);
        ft.commitAllowingStateLoss();

        List<SuitItem> items = detail.items;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < Math.min(itemViews.length, items.size()); i++) {
                final ViewGroup vp = itemViews[i];
                ImageView iv = (ImageView) vp.findViewById(R.id.item_img);
                vp.setVisibility(View.VISIBLE);
                ImageLoader.displayInImage("babysnap",
                        items.get(i).imageUrl, iv);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv
                        .getLayoutParams();
                // Each thumbnail is a square one fifth of the screen width after 48dp is taken
                // off; for example, 1080px at 3x density gives (1080 - 144) / 5 = 187px.
                lp.width = lp.height = (AppUtils.getScreenWidth(AppUtils.getAppContext())
                        - AppUtils.DpUtils.dpToPx(AppUtils.getAppContext(), 48.0F)) / 5;
                vp.setLayoutParams(lp);
                // Final copies of the slot and its item are captured by this listener, so each
                // slot opens its own item.
                final SuitItem item = items.get(i);
                vp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onItemSelected(vp, item);
                    }
                });
            }
        }
    }

    private void showItemList(SuitItem detail) {
        Fragment f = new SuiteItemListFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", detail);
        f.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        ft.replace(R.id.container_view, f);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dcat_view_suitdetails, container, false);
    }

    @Override
    protected void onRequestFailed(int req, RequestException error) {
        // The error view's retry calls onRefresh, which repeats the request.
        super.onRequestFailed(req, error);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        loadingView.showError(true);
    }

    @Override
    public void onRequestSucceeded(int req, Object result) {
        super.onRequestSucceeded(req, result);
        // Every success reply is treated as a SuitInfo, whatever its code.
        bindDetail((SuitRequest.SuitInfo) result);
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        suitInfo = (ProductSummary) args.getSerializable("data");
        // Without a "data" argument no views are bound and no request is made, so loadingView
        // stays null.
        if (suitInfo != null) {
            itemViews[0] = (ViewGroup) view.findViewById(R.id.item0);
            itemViews[1] = (ViewGroup) view.findViewById(R.id.item1);
            itemViews[2] = (ViewGroup) view.findViewById(R.id.item2);
            itemViews[3] = (ViewGroup) view.findViewById(R.id.item3);
            itemViews[4] = (ViewGroup) view.findViewById(R.id.item4);
            loadingView = (LoadingInfoView) view.findViewById(R.id.detail_loading_view);
            contentView = (ViewGroup) view.findViewById(R.id.container_view);
            loadingView.setRefreshListener(this);
            requestDetail();
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Only the back key while an item list is showing is consumed here: it restores the images
        // and clears every slot's selection. Other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !detailShown) {
            showImageFragment();
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i].setSelected(false);
            }
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onRefresh() {
        requestDetail();
    }
}
