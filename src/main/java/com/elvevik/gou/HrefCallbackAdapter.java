/*
 * Forwards each MessageHandler result to the owning HrefWebViewClient, with requestCode, platform
 * and data passed unchanged: success goes to onResult, cancel to onReply and failure to onError.
 */
package com.elvevik.gou;

import com.elvevik.gou.auth.MessageHandler;

class HrefCallbackAdapter extends MessageHandler.NoOpCallback {

    final HrefWebViewClient owner;

    HrefCallbackAdapter(HrefWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int requestCode, String platform, Object data) {
        owner.onResult(requestCode, platform, data);
    }

    @Override
    public void onCancel(int requestCode, String platform, Object data) {
        owner.onReply(requestCode, platform, data);
    }

    @Override
    public void onFailure(int requestCode, String platform, Object data) {
        owner.onError(requestCode, platform, data);
    }
}
