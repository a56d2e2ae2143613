/*
 * Auth callback for SimilarShopListActivity that adds a non-null result to the adapter's favorites
 * and refreshes the list. Null results are ignored.
 */
package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.helper.FavoriteStore;

class SimilarShopCallback extends MessageHandler.NoOpCallback {

    final SimilarShopListActivity activity;

    SimilarShopCallback(SimilarShopListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int request, String result, Object information) {
        if (information != null) {
            // The result object must be a FavoriteStore.ShopFavorite, or this cast throws
            // ClassCastException.
            this.activity.adapter.addFavorite(this.activity, (FavoriteStore.ShopFavorite) information);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
