package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;

/**
 * Answers of the login and share screens that the new shop page opened: a login goes on with the
 * favourite (201) or the share (200), a cancel reports the share as failed.
 */
class ShopDetailHandler extends MessageHandler.NoOpCallback {

    final ShopDetailNewActivity activity;

    ShopDetailHandler(ShopDetailNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int request, String result, Object extra) {
        ShopDetailNewActivity.access$200(activity, request, result, null);
    }

    @Override
    public void onSuccessWithExtra(int request, String result, Object unused, String extra) {
        ShopDetailNewActivity.access$200(activity, request, result, extra);
    }

    @Override
    public void onCancel(int request, String result, Object unused) {
        ShopDetailNewActivity.access$100(activity, request, result);
    }
}
