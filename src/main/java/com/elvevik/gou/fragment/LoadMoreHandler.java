package com.elvevik.gou.fragment;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import java.lang.ref.WeakReference;

/**
 * Messages of SuitDetailActivity to the suit list: 101 asks for the next page, to be sent to the
 * handler in obj; 100 reports the list position shown (arg1), restored on return.
 */
class LoadMoreHandler extends Handler {
    private WeakReference<BaseSuitFragment> fragmentRef;

    LoadMoreHandler(BaseSuitFragment fragment) {
        fragmentRef = new WeakReference<BaseSuitFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseSuitFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        if (msg.what == 101) {
            fragment.loadSuits(100, msg.obj instanceof Handler ? new Messenger((Handler) msg.obj) : null);
        } else if (msg.what == 100) {
            fragment.pendingScrollPosition = msg.arg1;
        }
    }
}
