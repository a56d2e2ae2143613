/*
 * Runs the four product and shop upload tasks back to back on the executor thread, then sends the
 * optional Message only if no rows of those types remain.
 */
package com.elvevik.gou.report;

import android.content.Context;
import android.os.Message;

final class ReportSyncTask implements Runnable {
	final Context context;
	final Message message;
	
	ReportSyncTask(Context context, Message message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		// Calling execute rather than submit runs the tasks inline in this order, so the check
		// below sees their results.
		new AddBabyReportTask(context).execute();
		new DelBabyReportTask(context).execute();
		new AddShopReportTask(context).execute();
		new DelShopReportTask(context).execute();
		
		// If any row fails or has no account, the message is never sent.
		if (message != null && !ReportManager.hasPendingReports(context)) {
			message.sendToTarget();
		}
	}

}
