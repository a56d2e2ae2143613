/*
 * Opens the in-app web view for the payload targetId with the payload name as title, and reports
 * an ad click tagged "y" for that URL.
 */
package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;

import com.elvevik.gou.WebViewActivity;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;

/**
 * webview跳转
 *
 */
public class WebViewJump extends BasePushAction{

	public WebViewJump(Context context, PushPayload payload) {
		super(context, payload);
	}

    @Override
    protected void onBeforeClick() {
        ReportManager.reportAdClick(context, new ReportModels.AdClick(payload.sourceTag, "y", payload.targetId));
    }

    @Override
	public Intent createIntent() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", payload.targetId);
        intent.putExtra("title", payload.name);
        // This request-mode extra is fixed to false for every page opened through this action, and
        // its key is spelled "isGetRequesst".
        intent.putExtra("isGetRequesst", false);
        return intent;
	}

}
