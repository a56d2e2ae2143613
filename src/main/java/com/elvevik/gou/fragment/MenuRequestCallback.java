/*
 * Request callback for the menu fragment. Success passes the returned uri to checkPasswordPrompt,
 * and a cancel with task id 101 shows a short toast; the other callbacks are not overridden here.
 */
package com.elvevik.gou.fragment;

import android.widget.Toast;

class MenuRequestCallback extends com.elvevik.gou.auth.MessageHandler.NoOpCallback {
    final MenuFragment fragment;

    MenuRequestCallback(MenuFragment menufragment) {
        fragment = menufragment;
    }

    @Override
    public void onSuccess(int taskId, String uri, Object data) {
        // On success the uri names the login platform, which decides the password prompt.
        fragment.checkPasswordPrompt(uri);
    }

    @Override
    public void onCancel(int taskId, String uri, Object data) {
        // Cancels for any other task id show nothing. Duration 0 is Toast.LENGTH_SHORT.
        if (taskId == 101) {
            Toast.makeText(fragment.getActivity(), "\u7F51\u7EDC\u5F02\u5E38\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u540E\u91CD\u8BD5", 0).show();
        }
    }
}
