/*
 * Request handler for the shop-arrive tab. On success it hands the ShopUpdatesResult to the
 * fragment's onShopsLoaded. On failure it shows the empty message only when the fragment's adapter
 * exists and holds no rows.
 */
package com.elvevik.gou.fragment;

import com.elvevik.gou.request.MessageHandler;
import com.elvevik.gou.request.ShopUpdatesRequest;
import com.fenvolin.net.handler.RequestException;

class ShopArriveTabRequest extends MessageHandler {
    final ShopArriveTabFragment fragment;

    ShopArriveTabRequest(ShopArriveTabFragment shoparrivetabfragment) {
        fragment = shoparrivetabfragment;
    }

    @Override
    protected void onFailure(int taskId,
            RequestException exp) {
        // With no adapter yet, or with rows already shown, a failure leaves the screen as it is.
        if (fragment.adapter == null || fragment.adapter.getCount() != 0) {
            return;
        } else {
            fragment.showEmptyMessage();
            return;
        }
    }

    @Override
    protected void onSuccess(int taskId, Object what) {
        // what must be a ShopUpdatesResult, or the cast throws.
        fragment.onShopsLoaded((ShopUpdatesRequest.ShopUpdatesResult)what);
    }
}
