/*
 * Opens the main shop group screen with no extras. JumpFactory uses it for payload type 1003,
 * which request type 5 maps to.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.MainShopGroupActivity;

/**
 * 好店跳转
 */
public class MainShopGroupJump extends BasePushAction{

	public MainShopGroupJump(Context context, PushPayload payload) {
		super(context, payload);
	}

	@Override
	public Intent createIntent() {
		return new Intent(context, MainShopGroupActivity.class);
	}

}
