package com.elvevik.gou.fragment;

import android.view.View;
import android.widget.ImageView;

/**
 * Tab of the shop's product tabs: a tap selects its page; a tap on the page already shown reloads
 * it, and flips the tab's order arrow, since a price page changes its order on reload.
 */
class TabViewClickListener implements View.OnClickListener {

    final ShopProductTabFragment fragment;
    final int position;
    final ImageView tag;

    TabViewClickListener(ShopProductTabFragment fragment, int position, ImageView tag) {
        this.fragment = fragment;
        this.position = position;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getCurrentIndex() != position) {
            fragment.setCurrentTab(position);
        } else if (fragment.getCurrentFragment() != null) {
            tag.setEnabled(!tag.isEnabled());
            ((WebviewActions) fragment.getCurrentFragment()).onReload();
        }
    }
}
