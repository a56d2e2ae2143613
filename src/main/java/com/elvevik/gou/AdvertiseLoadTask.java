/*
 * Deferred task that, when run, has the activity of the owning AdvertiseWebViewClient inject its
 * script into the captured WebView for the captured URL.
 */
package com.elvevik.gou;

import android.webkit.WebView;

class AdvertiseLoadTask implements Runnable {

    final AdvertiseWebViewClient parent;

    final WebView view;

    final String url;

    AdvertiseLoadTask(AdvertiseWebViewClient parent, WebView view, String url) {
        this.parent = parent;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        this.parent.activity.injectScript(view, this.url);
    }
}
