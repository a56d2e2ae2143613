/*
 * Ignores the message content and checks the stored user info for the fragment's activity. When a
 * non-empty user id exists, it calls notifyLoginResult with 4, "default" and 0.
 */
package com.elvevik.gou.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;

class AccountSetHandler extends Handler {
	final MainAccountSetFragment fragment;

	AccountSetHandler(MainAccountSetFragment fragment) {
		this.fragment = fragment;
	}

	public void handleMessage(Message message) {
		AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(fragment.getActivity());
		if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
			fragment.notifyLoginResult(4, "default", 0);
		}
	}
}
