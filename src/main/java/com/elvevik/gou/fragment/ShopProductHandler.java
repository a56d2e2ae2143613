package com.elvevik.gou.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Messages of the product detail pages opened from a shop's wall: 101 asks for the next page, 100
 * hands back the position shown last, to scroll to on return. Ignored once the fragment is gone.
 */
class ShopProductHandler extends Handler {

    private final WeakReference<ShopProductFragment> fragmentRef;

    ShopProductHandler(ShopProductFragment fragment) {
        fragmentRef = new WeakReference<ShopProductFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        ShopProductFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (msg.what == 101) {
            fragment.onLoadMore();
        } else if (msg.what == 100) {
            fragment.pendingPosition = msg.arg1;
        }
    }
}
