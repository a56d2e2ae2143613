/*
 * When run, reaches the advertise activity through the web client and has it check its register
 * button against the stored URL.
 */
package com.elvevik.gou;

class ItemLoadTask implements Runnable {
    final AdvertiseWebViewClient adapter;
    final String url;

    ItemLoadTask(AdvertiseWebViewClient adapter, String url) {
        super();
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void run() {
        adapter.activity.checkRegisterButton(url);
    }
}
