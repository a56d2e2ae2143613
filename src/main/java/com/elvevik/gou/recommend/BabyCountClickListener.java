/*
 * Click listener for a theme row's product count that hands the row's product list to the adapter,
 * which shows it in a purchase dialog.
 */
package com.elvevik.gou.recommend;

import android.view.View;

import com.elvevik.gou.recommend.feed.ThemeCollection;

class BabyCountClickListener implements View.OnClickListener {
    final ThemeFragment.ThemeAdapter adapter;
    final ThemeCollection.ThemeItem item;

    BabyCountClickListener(ThemeFragment.ThemeAdapter context, ThemeCollection.ThemeItem item) {
        this.adapter = context;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.showGoodsDialog(item.products);
    }
}
