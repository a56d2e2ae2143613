/*
 * Keeps each channel's latest token in one JSON object stored under "key_token", keyed by channel
 * name, for example {"GETUI":"abc"}. PushCore reads it to detect changed tokens and to build the
 * report list, and writes it when a token changes.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;
import com.fenvolin.lib.push.PushChannels.Channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class TokenStore {

	private static final Logger logger = LoggerRegistry.getLogger("kdpush");

	public static String getToken(Context context, Channel channel) {
		try {
			String savedTokens = PrefsUtil.getString(context, "key_token");
			JSONObject tokens = TextUtils.isEmpty(savedTokens) ? new JSONObject() : new JSONObject(savedTokens);
			// optString gives "" for a channel with no saved token.
			return tokens.optString(channel.getName());
		} catch (Exception e) {
			logger.error("get token error", e);
		}
		return "";
	}

	public static List<PushToken> getTokens(Context context) {
		List<PushToken> tokens = new ArrayList<PushToken>();
		try {
			String savedTokens = PrefsUtil.getString(context, "key_token");
			JSONObject json = TextUtils.isEmpty(savedTokens) ? new JSONObject() : new JSONObject(savedTokens);
			// The key order of the JSON object sets the list order that ReportTokenTask compares
			// against the previous report.
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				// valueOf throws for a key that is not a channel name; the error is logged and the
				// tokens read so far are returned.
				tokens.add(new PushToken(Channel.valueOf(key), json.optString(key)));
			}
		} catch (Exception e) {
			logger.error("get tokens error", e);
		}
		return tokens;
	}

	public static void saveToken(Context context, Channel channel, String token) {
		// Empty tokens are ignored, so a saved token can be replaced but not cleared here.
		if (TextUtils.isEmpty(token)) {
			return;
		}
		try {
			String savedTokens = PrefsUtil.getString(context, "key_token");
			// Reading, updating and rewriting the whole object keeps the other channels' tokens.
			JSONObject tokens = TextUtils.isEmpty(savedTokens) ? new JSONObject() : new JSONObject(savedTokens);
			tokens.put(channel.getName(), token);
			PrefsUtil.putString(context, "key_token", tokens.toString());
		} catch (Exception e) {
			logger.error("save token error", e);
		}
	}

}
