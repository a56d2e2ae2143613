/*
 * Forwards each login outcome to the fragment's notifyLoginResult with the given code and
 * description. The third argument is 0 for success, 1 for failure and 2 for cancel, and a cancel
 * also shows the mlg_logfail toast.
 */
package com.elvevik.gou.fragment;

import android.widget.Toast;

import com.elvevik.gou.R;
import com.elvevik.gou.auth.MessageHandler;

class LogCallback extends MessageHandler.NoOpCallback {
	final MainAccountSetFragment fragment;

	LogCallback(MainAccountSetFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(int code, String desc, Object data) {
		fragment.notifyLoginResult(code, desc, 2);
		Toast.makeText(fragment.getActivity(), fragment.getString(R.string.mlg_logfail),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int code, String desc, Object data) {
		fragment.notifyLoginResult(code, desc, 1);
	}

	@Override
	public void onSuccess(int code, String desc, Object data) {
		fragment.notifyLoginResult(code, desc, 0);
	}
}
