/*
 * Shows one suit by requesting its details, then placing an image view of the whole suit in the
 * content container with up to five item thumbnails below it. Tapping a thumbnail swaps the
 * container to that item's list, and tapping it again swaps back. atTopLevel records which view is
 * showing, so the back key can return to the image view instead of leaving the screen. The loading
 * view covers the container while a request runs and offers a retry if it fails.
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
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.SuitRequest;
import com.elvevik.gou.request.SuitRequest.SuitInfo;
import com.elvevik.gou.request.SuitRequest.SuitItem;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXSuitDetailFragment extends BaseFragment implements LoadingInfoView.RefreshListener {

    /**
     * Thumbnail slots filled in onViewCreated. toggleItemSelection and handleKeyEvent index all
     * five, so they depend on those lookups having run.
     */
    private ViewGroup[] itemViews = new ViewGroup[5];

    private SuitInfo suitDetail;

    /**
     * Summary passed in the "data" argument; its title is sent as the suit id.
     */
    private ProductSummary suitInfo;

    private ViewGroup contentContainer;

    private LoadingInfoView loadingView;

    /**
     * True while the whole-suit image view is shown, false while an item list is.
     */
    private boolean atTopLevel = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.mlg_suit_detail_fragment, container, false);
        return parent;
    }

    private void loadSuitDetail() {
        showLoadingState();
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getsuitdetail");
        params.put("suitid", suitInfo.title);
        Message msg = handler.obtainMessage(100);
        new SuitRequest(getActivity(), params, msg).execute();
    }

    private void showImageFragment() {
        // Rebuilding the image view needs the loaded detail, so before the first result arrives
        // this does nothing.
        if (suitDetail != null) {
            Fragment imgFragment = new SuitImgFragement();
            Bundle b = new Bundle();
            b.putSerializable("data", suitDetail);
            imgFragment.setArguments(b);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.mlg_fade_in, R.anim.mlg_fade_out);
            transaction.replace(R.id.contentcontainer, imgFragment);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, but the change is lost if that saved state is later restored.
            transaction.commitAllowingStateLoss();
            atTopLevel = true;
        }
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    /**
     * The branch follows the selection state before it flips: a selected thumbnail returns to the
     * image view and an unselected one opens its item list. After the flip, a newly selected
     * thumbnail deselects every other slot, matched by view id, so at most one stays selected.
     */
    void toggleItemSelection(View itemView, SuitItem item) {
        if (itemView.isSelected()) {
            showImageFragment();
            atTopLevel = true;
        } else {
            // 显示对应的ItemListFragment
            showItemList(item);
            atTopLevel = false;
        }
        itemView.setSelected(!itemView.isSelected());
        if (itemView.isSelected()) {
            for (int i = 0; i < itemViews.length; i++) {
                if (itemView.getId() != itemViews[i].getId()) {
                    itemViews[i].setSelected(false);
                }
            }
        }
    }

    private void showSuitDetail(SuitInfo suitInfo) {
        suitDetail = suitInfo;
        Fragment imgFragment = new SuitImgFragement();
        Bundle b = new Bundle();
        b.putSerializable("data", suitInfo);
        imgFragment.setArguments(b);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.contentcontainer, imgFragment);
        transaction.commitAllowingStateLoss();
        List<SuitItem> items = suitInfo.items;
        if (null != items && items.size() > 0) {
            // Binds at most five items. Extra items are ignored, and slots past the item count
            // keep their layout state.
            for (int i = 0; i < Math.min(itemViews.length, items.size()); i++) {
                ViewGroup itemContainer = itemViews[i];
                ImageView imgView = (ImageView) itemContainer.findViewById(R.id.itemimg);
                itemContainer.setVisibility(View.VISIBLE);
                ImageLoader.displayInImage("babysnap", items.get(i).imageUrl, imgView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
                // Each square side is the screen width minus 48dp, divided by five. Example: a
                // 1080px screen at density 3 gives 48dp = 144px, so (1080 - 144) / 5 = 187 after
                // integer division.
                params.height = params.width = (AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.DpUtils.dpToPx(
                        AppUtils.getAppContext(), 48)) / 5;
                itemContainer.setLayoutParams(params);
                final SuitItem item = items.get(i);
                // Each listener holds its own slot and item, so a tap toggles exactly that pair.
                itemContainer.setOnClickListener(new MXSuitItemClickListener(this, itemContainer, item));
            }
        }
    }

    private void showItemList(SuitItem suitDetail) {
        Fragment imgFragment = new SuiteItemListFragment();
        Bundle b = new Bundle();
        b.putSerializable("data", suitDetail);
        imgFragment.setArguments(b);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.mlg_fade_in, R.anim.mlg_fade_out);
        transaction.replace(R.id.contentcontainer, imgFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRequestSucceeded(int requestCode, Object result) {
        // Needs no request-code check, since loadSuitDetail is the only request made here.
        super.onRequestSucceeded(requestCode, result);
        SuitInfo info = (SuitInfo) result;
        showSuitDetail(info);
        contentContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onRequestFailed(int requestCode, RequestException ex) {
        super.onRequestFailed(requestCode, ex);
        // showError(true) offers a retry, which calls onRefresh and repeats the request.
        loadingView.showError(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a "data" summary nothing is bound or loaded, and the view stays as inflated.
        suitInfo = (ProductSummary) getArguments().getSerializable("data");
        if (suitInfo != null) {
            itemViews[0] = (ViewGroup) view.findViewById(R.id.itemimg1);
            itemViews[1] = (ViewGroup) view.findViewById(R.id.itemimg2);
            itemViews[2] = (ViewGroup) view.findViewById(R.id.itemimg3);
            itemViews[3] = (ViewGroup) view.findViewById(R.id.itemimg4);
            itemViews[4] = (ViewGroup) view.findViewById(R.id.itemimg5);
            loadingView = (LoadingInfoView) view.findViewById(R.id.errorview);
            contentContainer = (ViewGroup) view.findViewById(R.id.contentcontainer);
            loadingView.setRefreshListener(this);
            loadSuitDetail();
        }
    }

    @Override
    public boolean handleKeyEvent(int keycode, KeyEvent keyEvent) {
        boolean handled = false;
        // Back from an item list returns to the image view, clears every thumbnail selection and
        // consumes the key; at top level the base class decides.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && !atTopLevel) {
            showImageFragment();
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i].setSelected(false);
            }
            handled = true;
        } else {
            handled = super.handleKeyEvent(keycode, keyEvent);
        }
        return handled;
    }

    @Override
    public void onRefresh() {
        loadSuitDetail();
    }

}
