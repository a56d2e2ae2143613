/*
 * Reports the saved tokens either to a registered TokenListener or to the upload service. Runs on
 * the task thread, reads and sets PushCore's shared report fields, and reads the last-report time
 * that TokenReportCallback writes.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

final class ReportTokenTask implements Runnable {
	final List tokens;
	final Context context;
	final boolean force;

	ReportTokenTask(List tokens, Context context, boolean force) {
		this.tokens = tokens;
		this.context = context;
		this.force = force;
	}

	@Override
	public void run() {
		PushCore.logger.debug("start to report token " + tokens.toString());

		// An identical list is skipped only while reportInProgress is set, so after a failed
		// upload the same list can be reported again.
		if (PushCore.reportInProgress && PushCore.reportedTokens != null && PushCore.reportedTokens.equals(tokens)) {
			PushCore.logger.debug("Two reported data consistent, ignored");
			return;
		}
		// Recorded before the throttle check, so a throttled list still counts as the last one
		// seen.
		PushCore.reportedTokens = tokens;

		long last = PrefsUtil.getLong(context, "key_lost_report_token");
		long now = System.currentTimeMillis();
		// unless forced, report at most once every 6 hours
		if (!force && (now - last) < (21600000L)) {
			return;
		}

		TokenListener listener = PushManager2.getInstance(context).getTokenListener();
		if (listener == null) {
			PushCore.uploadTokens(context, tokens);
		} else {
			listener.onTokensReady(tokens);
			// The listener path marks the report as in progress at once; the upload path leaves
			// that to TokenReportCallback.
			PushCore.reportInProgress = true;
		}
	}
}
