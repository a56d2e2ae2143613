/*
 * Auth callback for ShopDetailActivity. Both success variants go to showLoginResult, with a null
 * extra for the plain one. Cancel goes to showShareResult, and failure is not overridden here.
 */
package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;

class ShopDetailCallback extends MessageHandler.NoOpCallback {

    final ShopDetailActivity activity;

    ShopDetailCallback(ShopDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int request, String result, Object extra) {
        activity.showLoginResult(request, result, null);
    }

    @Override
    public void onSuccessWithExtra(int request, String result, Object unused1, String extra) {
        activity.showLoginResult(request, result, extra);
    }

    @Override
    public void onCancel(int request, String result, Object unused1) {
        activity.showShareResult(request, result);
    }
}
