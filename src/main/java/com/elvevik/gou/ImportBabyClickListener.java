/*
 * Each click toggles one item in the import activity's selected items and flips the row's
 * selection marker to match.
 */
package com.elvevik.gou;

import android.view.View;

import com.elvevik.gou.taobao.TaobaoUtil;

class ImportBabyClickListener implements View.OnClickListener {
    final ImportBabyActivity.ShopCursorAdapter adapter;
    final TaobaoUtil.TaobaoDataItem item;
    final ImportBabyActivity.ShopCursorAdapter.ShopViewHolder holder;

    ImportBabyClickListener(ImportBabyActivity.ShopCursorAdapter adapter,
        TaobaoUtil.TaobaoDataItem item,
        ImportBabyActivity.ShopCursorAdapter.ShopViewHolder holder) {
        super();
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Contains-then-remove-or-add makes each click a toggle: the first click adds the item and
        // the second removes it. The marker flips from its own state rather than from the set, so
        // the two agree only if they agreed before.
        if (adapter.activity.selectedItems.contains(item)) {
            adapter.activity.selectedItems.remove(item);
        } else {
            adapter.activity.selectedItems.add(item);
        }
        holder.selectView.setSelected(!holder.selectView.isSelected());
    }
}
