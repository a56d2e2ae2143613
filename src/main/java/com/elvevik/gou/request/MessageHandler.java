/*
 * Android Handler that routes each message by arg1 to onSuccess (1) or onFailure (2), passing what
 * as the request id.
 */
package com.elvevik.gou.request;

import android.os.Handler;
import android.os.Message;

import com.fenvolin.net.handler.RequestException;

public abstract class MessageHandler extends Handler {

    protected abstract void onSuccess(int requestId, Object result);

    protected abstract void onFailure(int requestId, RequestException error);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages with a null obj are dropped, as are arg1 values other than 1 or 2. When arg1 is
        // 2, obj must be a RequestException or the cast throws.
        if (msg.obj != null) {
            // arg1: 1 成功, 2 失败
            switch(msg.arg1) {
                case 1:
                    onSuccess(msg.what, msg.obj);
                    break;
                case 2:
                    onFailure(msg.what, (RequestException) msg.obj);
                    break;
            }
        }
    }
}
