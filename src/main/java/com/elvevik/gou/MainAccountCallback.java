/*
 * Reports the outcome of setting the main account back to MainAccountActivity through sendResult.
 * The status code is 0 for success, 1 for cancel and 2 for failure. Each outcome is logged, and
 * requestCode appears in the log only on success.
 */
package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;

class MainAccountCallback extends MessageHandler.NoOpCallback {

    final MainAccountActivity activity;

    MainAccountCallback(MainAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int requestCode, String platform, Object data) {
        activity.sendResult(platform, 0);
        MainAccountActivity.shareLogger.debug("set main account success:" + requestCode);
    }

    @Override
    public void onFailure(int requestCode, String platform, Object data) {
        activity.sendResult(platform, 2);
        MainAccountActivity.shareLogger.error("set main account fail");
    }

    @Override
    public void onCancel(int requestCode, String platform, Object data) {
        activity.sendResult(platform, 1);
        MainAccountActivity.shareLogger.error("set main account cancel");
    }
}
