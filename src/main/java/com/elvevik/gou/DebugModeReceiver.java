/*
 * Opens DebugActivity when a broadcast's data URI has a host equal to one fixed value, and logs
 * the host of every broadcast it receives.
 */
package com.elvevik.gou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class DebugModeReceiver extends BroadcastReceiver {

	private static final Logger logger = LoggerFactory.getLogger("DebugModeReceiver");
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		String host = uri.getHost();
		if(host.equals("77585210")) {
			Intent intent2 = new Intent(context, DebugActivity.class);
			// NEW_TASK is required to start an activity from a receiver's non-activity context.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
		logger.debug("enter projectmode:" + host);
	}
}
