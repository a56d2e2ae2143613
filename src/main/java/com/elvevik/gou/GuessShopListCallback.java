/*
 * After a successful request, adds the returned shop favorite to the list adapter and redraws the
 * list.
 */
package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.helper.FavoriteStore;

class GuessShopListCallback extends MessageHandler.NoOpCallback {

    final GuessShopListActivity activity;

    GuessShopListCallback(GuessShopListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(int action, String msg, Object data) {
        // Null data leaves the adapter untouched and skips the refresh. The cast expects data to
        // be a FavoriteStore.ShopFavorite.
        if (data != null) {
            activity.shopAdapter.addFavorite(activity, (FavoriteStore.ShopFavorite) data);
            activity.shopAdapter.notifyDataSetChanged();
        }
    }
}
