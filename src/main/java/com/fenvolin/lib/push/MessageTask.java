package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.monitor.Monitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs on the task thread: checks for a duplicate, saves the message, then hands it to the
 * listener on the main thread.
 */
final class MessageTask implements Runnable {

	final String payload;
	final Context context;
	final boolean foreground;
	final PushChannels.Channel channel;

	MessageTask(Context context, String payload, PushChannels.Channel channel, boolean foreground) {
		this.payload = payload;
		this.context = context;
		this.channel = channel;
		this.foreground = foreground;
	}

	@Override
	public void run() {
		try {
			PushDatabase database = PushDatabase.getInstance(context);
			JSONObject object = new JSONObject(payload).optJSONObject("info");
			if (database.hasReceived(context, object)) {
				PushCore.logger.error("receive repeat message");
				return;
			}
			// Saved inline, so a copy queued right behind this task finds the row.
			new SaveMessageTask(database, object).run();
			MessageListener listener = PushManager2.getInstance(context).getMessageListener();
			if (listener != null)
				ProcessUtils.runOnMainThread(new DeliverTask(this, listener));
			Map<String, String> params = new HashMap<String, String>();
			params.put("channel", channel.getName());
			// Reported only for messages that passed the duplicate check.
			Monitor.reportBackgroundEvent("push_show", params);
		} catch (Exception e) {
			PushCore.logger.error("receive push error", e);
		}
	}
}
