/*
 * Hosts three favorites tabs through PagerTabFragment, starts a sync when created, and ties the
 * header's back and complete buttons to the current tab. Selection mode shows the complete button
 * and a title chosen by the current tab index. Pressing complete deletes the current tab's
 * selection and leaves that mode. Key events first take the current tab out of edit mode, and each
 * resume posts a FavoriteAnimationTask on the inherited handler two seconds later.
 */
package com.elvevik.gou.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.helper.SyncManager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends PagerTabFragment implements android.view.View.OnClickListener {


    private View completeButton;
    private TextView titleView;

    @Override
    public int getLayoutResId() {
        return R.layout.mlg_favorite_pager;
    }

    @Override
    protected List<TabInfo> getTabs() {
        // Tab order matters: setSelectionMode treats index 0 as the item tab and every other index
        // as a shop tab.
        List<TabInfo> tabs = new ArrayList<TabInfo>();

        TabInfo value = new TabInfo();
        value.fragmentClass = BabyTabFragment.class;
        value.title = "宝贝收藏";
        tabs.add(value);

        TabInfo v1 = new TabInfo();
        v1.fragmentClass = ShopListTabFragment.class;
        v1.title = "店铺收藏";
        tabs.add(v1);

        TabInfo v2 = new TabInfo();
        v2.fragmentClass = ShopArriveTabFragment.class;
        v2.title = "店铺动态";
        tabs.add(v2);
        return tabs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SyncManager.syncAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animImage = (ImageView) view.findViewById(R.id.guang);
        View back = view.findViewById(R.id.back);
        back.setOnClickListener(this);
        completeButton = view.findViewById(R.id.completebut);
        completeButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.title);
    }

    /**
     * Needs the views from onViewCreated. Index 0 gets the item prompt, and indexes 1 and 2 both
     * get the shop prompt.
     */
    public void setSelectionMode(boolean isSelectMode) {
        completeButton.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        String title = isSelectMode ? (getCurrentIndex() == 0 ? "请选择要删除的商品" : "请选择要删除的店铺") : "收藏夹";
        titleView.setText(title);
    }

    /**
     * keyCode is not inspected here. If the current tab is an item or shop list in edit mode, any
     * key routed in takes it out of edit mode and is consumed; otherwise the parent decides.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent evt) {
        Fragment f = getCurrentFragment();
        if (f == null) {
            return false;
        } else if (f instanceof BabyTabFragment && ((BabyTabFragment) f).isEditMode()) {
            ((BabyTabFragment) f).setEditMode(false);
            return true;
        } else if (f instanceof ShopListTabFragment && ((ShopListTabFragment) f).isEditMode()) {
            ((ShopListTabFragment) f).setEditMode(false);
            return true;
        }
        return super.handleKeyEvent(keyCode, evt);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // subindex picks the starting tab; when the key is absent, getInt yields 0, the first
            // tab.
            setCurrentTab(getArguments().getInt("subindex"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animImage != null) {
            // The image's drawable must be an AnimationDrawable or this cast throws. A running
            // animation is stopped before the references are dropped.
            AnimationDrawable animation = (AnimationDrawable) animImage.getDrawable();
            if (animation.isRunning()) {
                animation.stop();
            }
        }
        completeButton = null;
        titleView = null;
        animImage = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            ((MainActivity) getActivity()).toggleSlidingMenu();
        } else if (id == R.id.completebut) {
            updateTabs();
        }

    }

    /**
     * With no current tab nothing happens and selection mode stays on. The third tab has no delete
     * call but still leaves selection mode.
     */
    private void updateTabs() {
        Fragment f = getCurrentFragment();
        if (f != null) {
            if (f instanceof BabyTabFragment) {
                ((BabyTabFragment) f).deleteSelected();
            }
            if (f instanceof ShopListTabFragment) {
                ((ShopListTabFragment) f).deleteSelectedShops();
            }
            setSelectionMode(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleDelayedRefresh();
    }

    ImageView animImage;

    private void scheduleDelayedRefresh() {
        // A new task is posted on every resume, 2 * 1000 = 2000 ms later.
        handler.postDelayed(new FavoriteAnimationTask(this), 2 * 1000);
    }

}
