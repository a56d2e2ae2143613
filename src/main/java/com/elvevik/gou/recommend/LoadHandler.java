package com.elvevik.gou.recommend;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Message 0: the page has loaded, the loading view goes.
 */
class LoadHandler extends Handler {
    private WeakReference<RecWebViewFragment> fragmentRef;

    LoadHandler(RecWebViewFragment fragment) {
        fragmentRef = new WeakReference<RecWebViewFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        RecWebViewFragment fragment = fragmentRef.get();
        if (msg.what == 0 && fragment != null && fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
        }
    }
}
