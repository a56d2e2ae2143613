/*
 * Shows a Taobao sign-up screen whose description comes from the "des" field of the "taobao_reg"
 * config JSON, and whose register button opens the SMS app and records an event.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.LoggerFactory;

import org.json.JSONObject;

public class RegTaobaoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		AppUtils.openSmsApp(this);
		LoggerFactory.initialize(this,
				R.string.umeng_event_taobao_reg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_taobao_reg);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.regbut).setOnClickListener(this);

		// A missing or malformed config value throws into the empty catch, so the layout's own
		// description text stays.
		try {
			String taobaoReg = AppUtils.getConfigValue(this, "taobao_reg");
			String des = new JSONObject(taobaoReg).optString("des");
			if (!TextUtils.isEmpty(des)) {
				((TextView) findViewById(R.id.descriptiontv)).setText(des);
			}
		} catch (Exception e) {
		}
	}
}
