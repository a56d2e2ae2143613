/*
 * Auth callback for ShareActivity. Success reloads the share page with a URL built from the
 * returned extra text. Cancel shows the share error, and failure closes the activity.
 */
package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;

class ShareCallback extends MessageHandler.NoOpCallback {

    final ShareActivity activity;

    ShareCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int request, String result, Object extra) {
        String successText = extra != null ? extra.toString() : "";
        // Plain success takes the token from the activity's stored login info. A null extra
        // becomes an empty string.
        this.activity.webView.loadUrl(this.activity.buildShareUrl(successText, this.activity.loginInfo.getToken()));
    }

    @Override
    public void onCancel(int request, String result, Object extra) {
        this.activity.showShareError();
    }

    @Override
    public void onFailure(int request, String result, Object extra) {
        this.activity.finish();
    }

    @Override
    public void onSuccessWithExtra(int request, String result, Object extra, String extra2) {
        String successText = extra != null ? extra.toString() : "";
        // This variant passes extra2 where plain success passes the stored login token. A null
        // extra again becomes an empty string.
        this.activity.webView.loadUrl(this.activity.buildShareUrl(successText, extra2));
    }
}
