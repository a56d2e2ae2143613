/*
 * Toggles a product's favorite state through the adapter. Only when toggleFavorite returns true
 * are the item's tempFavorite flag and the icon's selected state flipped, and the animation plays
 * only when the item becomes a favorite.
 */
package com.elvevik.gou.adapter;

import android.view.View;

import com.elvevik.gou.filter.ProductItem;

class FavoriteClickListener implements View.OnClickListener {
    final PhotoWallAdapter adapter;
    final ProductItem item;
    final PhotoWallAdapter.ViewHolder holder;

    FavoriteClickListener(PhotoWallAdapter adapter, ProductItem item, PhotoWallAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.toggleFavorite(item)) {
            item.tempFavorite = !item.tempFavorite;
            holder.favoriteIcon.setSelected(item.tempFavorite);
            if (item.tempFavorite) {
                adapter.playAnimation(holder.favoriteAnim);
            }
        }
    }
}
