/*
 * Ends the login screen with RESULT_OK so its caller receives a successful result. The login web
 * client runs it one second after the welcome page finishes.
 */
package com.elvevik.gou;

import android.app.Activity;

class FinishLoginTask implements Runnable {

    final TaobaoLoginWebClient loginClient;

    FinishLoginTask(TaobaoLoginWebClient loginClient) {
        super();
        this.loginClient = loginClient;
    }

    @Override
    public void run() {
        loginClient.activity.setResult(Activity.RESULT_OK);
        loginClient.activity.finish();
    }
}
