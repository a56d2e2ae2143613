package com.elvevik.gou.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the password clear button only while the password field holds text.
 */
class PasswordWatcher implements TextWatcher {
	final MainAccountSetFragment fragment;

	PasswordWatcher(MainAccountSetFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
