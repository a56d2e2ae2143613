/*
 * Handler that turns a Message carrying an AuthorityActivity.AuthResult into one of four
 * callbacks. It passes msg.what as messageType together with the result's loginType and data.
 * NoOpCallback implements all four callbacks as empty, for callers that need a handler but ignore
 * the outcome.
 */
package com.elvevik.gou.auth;

import android.os.Handler;
import android.os.Message;

import com.elvevik.gou.AuthorityActivity;

public abstract class MessageHandler extends Handler {
    public abstract void onSuccess(int messageType, String type, Object data);
    public abstract void onSuccessWithExtra(int messageType, String type, Object data, String extra);
    public abstract void onCancel(int messageType, String type, Object data);
    public abstract void onFailure(int messageType, String type, Object data);

    @Override
    public void handleMessage(Message msg) {
        // A null obj is ignored, and an obj that is not an AuthResult throws ClassCastException.
        // Code 0 means success, 3 success with the result's token as extra, 2 cancel and 1
        // failure; any other code is dropped.
        if (msg.obj != null) {
            AuthorityActivity.AuthResult result = (AuthorityActivity.AuthResult) msg.obj;
            switch (result.resultCode) {
                case 0:
                    onSuccess(msg.what, result.loginType, result.data);
                    break;
                case 3:
                    onSuccessWithExtra(msg.what, result.loginType, result.data, result.token);
                    break;
                case 2:
                    onCancel(msg.what, result.loginType, result.data);
                    break;
                case 1:
                    onFailure(msg.what, result.loginType, result.data);
                    break;
                default:
                    break;
            }
        }
    }

    public static class NoOpCallback extends MessageHandler {
        @Override
        public void onSuccess(int messageType, String type, Object data) {
        }

        @Override
        public void onSuccessWithExtra(int messageType, String type, Object data, String extra) {
        }

        @Override
        public void onCancel(int messageType, String type, Object data) {
        }

        @Override
        public void onFailure(int messageType, String type, Object data) {
        }
    }
}
