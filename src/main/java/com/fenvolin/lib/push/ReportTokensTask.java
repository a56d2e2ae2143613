/*
 * Runnable that reports the saved tokens with force set, bypassing the six-hour throttle.
 */
package com.fenvolin.lib.push;

import android.content.Context;

final class ReportTokensTask implements Runnable {

	final Context context;

	ReportTokensTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		PushCore.reportTokens(context, true);
	}
}
