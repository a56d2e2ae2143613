/*
 * Supplies the shared request parameters. Each getParams call builds a new map from the current
 * account, the stored identifiers and the push state, so the values match whatever is stored when
 * a request is made.
 */
package com.elvevik.gou.application;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.push.PushMsgHandleService;
import com.fenvolin.net.CommonParamsHolder;

import java.util.HashMap;
import java.util.Map;

/* package */
class UserParamsProvider implements CommonParamsHolder.ParamsProvider {

	final ElveVikApplication application;

	UserParamsProvider(ElveVikApplication application) {
		this.application = application;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		Context ctx = AppUtils.getAppContext();
		AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(ctx);
		params.put("userID", AccountHelper.getCurrentUserId(ctx));
		params.put("kduss", userInfo.kduss);
		params.put("gender", String.valueOf(userInfo.gender));
		params.put("anony", FileStorage.getUserId(ctx));
		params.put("guid", FileStorage.getGuid(ctx));

		// 从推送拉起时上报入口渠道
		String from = AppUtils.getPushFrom(ctx);
		// The entry channel is added only when one is recorded and lastPushId is not -1; otherwise
		// "fr" is absent from the map.
		if (!TextUtils.isEmpty(from) && PushMsgHandleService.lastPushId != -1) {
            params.put("fr", from);
        }

		return params;
	}

}
