/*
 * Click listener that starts the main account flow through AccountHelper.startMainAccount with the
 * stored context, mode and extra. It wraps the given Handler in a Messenger so messages can be
 * sent back to that handler; without a handler, the Messenger argument is null.
 */
package com.elvevik.gou.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;

import com.elvevik.gou.auth.AccountHelper;

import java.io.Serializable;

final class MessengerClickListener implements View.OnClickListener {

    final Handler handler;
    final Context context;
    final int mode;
    final Serializable extra;

    MessengerClickListener(Handler handler, Context context, int mode,
            Serializable extra) {
        this.handler = handler;
        this.context = context;
        this.mode = mode;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        Messenger messenger = null;
        if (handler != null) {
            messenger = new Messenger(handler);
        }
        AccountHelper.startMainAccount(context, messenger, mode, extra);
    }

}
