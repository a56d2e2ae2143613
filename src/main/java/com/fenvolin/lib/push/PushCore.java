/*
 * Entry points that push providers call when they get a new token or a message. A token is first
 * used to reapply the stored tags to its provider; it is saved only if it changed, and then a
 * forced report is posted to the main thread five seconds later, which queues a ReportTokenTask on
 * the single task thread. A message is counted, possibly dropped when the XIAOMI channel is
 * active, and otherwise queued as a MessageTask. The static reportedTokens and reportInProgress
 * fields are shared with ReportTokenTask and TokenReportCallback to suppress repeated reports.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;
import com.fenvolin.lib.monitor.Monitor;
import com.fenvolin.lib.push.PushChannels.Channel;
import com.fenvolin.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushCore {

	static final Logger logger = LoggerRegistry.getLogger("kdpush");
	/**
	 * The last token list handed to ReportTokenTask, compared with the next one to skip an
	 * identical report.
	 */
	static List<PushToken> reportedTokens;
	/**
	 * Set once a report succeeds or is handed to a TokenListener, and cleared when an upload
	 * fails.
	 */
	static boolean reportInProgress = false;

	public static List<Channel> getRegisteredChannels(Context context) {

		List<PushChannels.Channel> registerdChannels = new ArrayList<PushChannels.Channel>();

		// Stored as comma-separated enum names such as "GETUI,XIAOMI"; valueOf throws for any name
		// that is not exactly an enum constant.
		String savedRegisterArray = PrefsUtil.getString(context, "key_register_channel");

		if (!TextUtils.isEmpty(savedRegisterArray)) {
			String[] channels = savedRegisterArray.split(",");
			for (int i = 0; i < channels.length; i++) {
				registerdChannels.add(Channel.valueOf(channels[i]));
			}

		}

		return registerdChannels;
	}

	public static void onTokenReceived(Context context, Channel channel, String token) {
		PushChannel pushChannel = PushManager2.getInstance(context).findChannel(channel);
		if (pushChannel != null) {
			// Tags are reapplied and failed tags removed on every callback, even when the token
			// turns out to be unchanged.
			pushChannel.setTags(context, TagStore.getLastTags(context));
			pushChannel.removeTags(context, TagStore.getFailedTags(context, pushChannel.getChannel()));
		}
		handleToken(context, channel, token);
		logger.debug("receive new token：[" + token + "]-[" + channel.getName() + "]-[" + ProcessUtils.getProcessName(context) + "]");
	}

	public static void onMessageReceived(Context context, Channel channel, String data, boolean appRunning) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", channel.getName());
		// The receive event is reported for every message, including those dropped below.
		Monitor.reportBackgroundEvent("push_receive", params);

		// Only messages from channels other than XIAOMI can be dropped, and only while XIAOMI is
		// both registered and enabled.
		if (isChannelEnabled(context, Channel.XIAOMI) && !channel.equals(Channel.XIAOMI) && isDroppedByXiaomi(data, channel)) {
			logger.error("Receive push messages, but xiaomi channel is turned on, dropped");
		} else {
			dispatchMessage(context, channel, data, appRunning);
			logger.debug("receive push data：[" + data + "]-[" + channel.getName() + "]-[" + appRunning + "]");
		}
	}

	static void reportTokens(Context context, boolean sendImmediate) {
		List<PushToken> tokens = TokenStore.getTokens(context);
		if (tokens == null || tokens.size() == 0) {
			logger.error("has no push channel");
			return;
		}
		// sendImmediate becomes the task's force flag, which bypasses the six-hour throttle.
		TaskExecutor.execute(new ReportTokenTask(tokens, context, sendImmediate));
	}

	static boolean isChannelEnabled(Context context, Channel channel) {
		List<Channel> channels = getRegisteredChannels(context);
		if (channels != null && channels.contains(channel))
			return PrefsUtil.getBoolean(context, "key_push_enable_" + channel.getId(), true);
		else return false;
	}

	// The message is kept only if its "ch" bitmask contains this channel's id
	private static boolean isDroppedByXiaomi(String data, Channel channel) {
		boolean drop = true;

		try {
			JSONObject object = new JSONObject(data).optJSONObject("info");
			int ch = object.optInt("ch");
			// For example, with ch = 3 a GETUI message (id 1) gives 3 & 1 = 1 and is kept, while
			// with ch = 4 it gives 0 and is dropped; unparsable data or a missing "info" object
			// also leaves drop true.
			if (((byte) ch & (byte) channel.getId()) == channel.getId()) {
				drop = false;
			}
		} catch (Exception e) {
		}

		return drop;
	}

	private static void handleToken(Context context, Channel channel, String token) {
		// Empty and unchanged tokens stop here, so they trigger neither a report nor the token
		// event.
		if (TextUtils.isEmpty(token) || !isTokenChanged(context, channel, token)) return;
		if (!TextUtils.isEmpty(token)) {
			TokenStore.saveToken(context, channel, token);
		}

		// The report runs on the main thread after 5000 ms and calls reportTokens with force set.
		ProcessUtils.runOnMainThreadDelayed(new ReportTokensTask(context), 5000);

		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", channel.getName());
		Monitor.reportBackgroundEvent("push_token", params);
	}

	private static void dispatchMessage(Context context, Channel channel, String data, boolean appRunning) {
		// The single-thread executor makes messages run their duplicate check and save one after
		// another.
		TaskExecutor.execute(new MessageTask(context, data, channel, appRunning));
	}

	static void uploadTokens(Context context, List<PushToken> tokens) {
		try {
			if (tokens == null || tokens.size() == 0) {
				return;
			}

			JSONArray array = new JSONArray();

			for (int i = 0; i < tokens.size(); i++) {
				PushToken token = tokens.get(i);

				// Each entry carries the service's channel code, "1" or "0" for whether the
				// channel is enabled, and the token.
				JSONObject object = new JSONObject();
				object.put("pushType", token.getChannelCode());
				object.put("pushStatus", (isChannelEnabled(context, token.channel) ? "1" : "0"));
				object.put("token", token.token);

				array.put(object);
			}

			// Debug mode selects the test endpoint.
			String api = PushManager2.isDebugMode() ? "http://203.0.113.10:9002/pb/push/upload_push.do"
					: "http://api.push.example/pb/push/upload_push.do";
			SignedRequest request = new SignedRequest(context, api);
			request.addQueryParam("pushTypes", array.toString());
			// The outcome is handled by TokenReportCallback, which updates reportInProgress and
			// the last-report time; an exception while building the request ends the method
			// without sending.
			RequestSender.executeAsync(request, new TokenReportCallback(context));
		} catch (Exception e) {
		}
	}

	private static boolean isTokenChanged(Context context, Channel channel, String token) {
		String saved = TokenStore.getToken(context, channel);
		// getToken returns "" for a channel with no saved token, so a first token always counts as
		// changed.
		return TextUtils.isEmpty(saved) || !saved.equals(token);
	}

}
