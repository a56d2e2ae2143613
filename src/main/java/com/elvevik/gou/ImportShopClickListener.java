/*
 * Toggles a shop item in the import activity's selection on each click and flips the row's
 * selected marker alongside.
 */
package com.elvevik.gou;

import android.view.View;

import com.elvevik.gou.taobao.TaobaoUtil;

class ImportShopClickListener implements View.OnClickListener {

    final ImportShopActivity.ShopAdapter adapter;
    final TaobaoUtil.TaobaoDataItem item;
    final ImportShopActivity.ShopAdapter.ViewHolder holder;

    ImportShopClickListener(ImportShopActivity.ShopAdapter adapter,
        TaobaoUtil.TaobaoDataItem item,
        ImportShopActivity.ShopAdapter.ViewHolder holder) {
        super();
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The first click on an item adds it and the next one removes it. The marker is inverted
        // from its current state, so it tracks the set only if both started out in step.
        if (adapter.activity.selectedItems.contains(item)) {
            adapter.activity.selectedItems.remove(item);
        } else {
            adapter.activity.selectedItems.add(item);
        }
        holder.selectView.setSelected(!holder.selectView.isSelected());
    }
}
