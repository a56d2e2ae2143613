/*
 * When run, tells the buy activity, reached through the web client, to update its register button
 * for the stored URL.
 */
package com.elvevik.gou;

class UrlLoadTask implements Runnable {

    final TaoBaoWebViewClient host;
    final String url;

    UrlLoadTask(TaoBaoWebViewClient host, String url) {
        super();
        this.host = host;
        this.url = url;
    }

    @Override
    public void run() {
        host.activity.updateRegisterButton(url);
    }
}
