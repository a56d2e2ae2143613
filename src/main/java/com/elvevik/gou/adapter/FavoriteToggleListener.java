/*
 * Click handler for a shop row's attention icon that removes or adds the shop as a favorite
 * through ShopListAdapter, which keeps its favorite key set in step.
 */
package com.elvevik.gou.adapter;

import android.view.View;

import com.elvevik.gou.request.GroupShopListRequest.GroupShopItem;

class FavoriteToggleListener implements View.OnClickListener {
    final ShopListAdapter adapter;
    final GroupShopItem item;
    final ShopListAdapter.ShopViewHolder holder;

    FavoriteToggleListener(ShopListAdapter adapter, GroupShopItem item,
            ShopListAdapter.ShopViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        boolean updateUI = false;
        if (adapter.isFavorited(item.appName)) {
            updateUI = true;
            adapter.removeFavorite(item.appName);
        } else {
            // A failed save leaves updateUI false, so neither the animation nor the icon changes.
            updateUI = adapter.addFavorite(adapter.context, item);
            if (updateUI) {
                adapter.playFavoriteAnimation(holder.animationView);
            }
        }

        if (updateUI) {
            // The icon is flipped rather than set from isFavorited, which relies on getView having
            // set it to match the favorite state.
            boolean sel = holder.attentionIcon.isSelected();
            holder.attentionIcon.setSelected(!sel);
        }
    }
}
