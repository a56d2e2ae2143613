/*
 * Process-wide singleton holding the push configuration: the list of provider objects, the debug
 * flag and the message and token listeners. PushCore and MessageTask look up a provider by channel
 * here, and the message and token tasks read the listeners from it; a null message listener means
 * MessageTask delivers nothing, and a null token listener makes ReportTokenTask upload the tokens
 * itself.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;
import com.fenvolin.lib.push.PushChannels.Channel;

import java.util.List;

public class PushManager2 {

	/**
	 * Static, so it is shared by the single instance and may be null or empty, in which case
	 * findChannel returns null.
	 */
	private static List<PushChannel> channels;

	private static final Logger logger = LoggerRegistry.getLogger("kdpush");
	private static PushManager2 instance;

	private static boolean debugMode = false;

	private Context appContext;
	private boolean ready = false;

	private MessageListener messageListener;
	private TokenListener tokenListener;

	private PushManager2(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Only the application context is kept, so the caller's context can be any context.
	 */
	public static synchronized PushManager2 getInstance(Context context) {
		if (instance == null)
			instance = new PushManager2(context);
		return instance;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	PushChannel findChannel(Channel channel) {
		if (channels == null || channels.size() == 0) {
			return null;
		}
		for (int i = 0; i < channels.size(); i++) {
			PushChannel local = channels.get(i);
			// Channels are compared by identity and the first match wins.
			if (local.getChannel() == channel) return local;
		}
		return null;
	}

	MessageListener getMessageListener() {
		return messageListener;
	}

	TokenListener getTokenListener() {
		return tokenListener;
	}

}
