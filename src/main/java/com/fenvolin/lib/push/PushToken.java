/*
 * Pairs a channel with its token; used as the element of saved and reported token lists.
 */
package com.fenvolin.lib.push;

import com.fenvolin.lib.push.PushChannels.Channel;

public class PushToken {

	public PushChannels.Channel channel;
	public String token;

	public PushToken(Channel channel, String token) {
		this.channel = channel;
		this.token = token;
	}

	// channel code expected by the upload service
	public int getChannelCode() {
		// These codes differ from the enum ids, for example XIAOMI has id 4 but code 0; a null
		// channel falls through to 1.
		int channelCode = 1;

		if (channel == Channel.GETUI) {
			channelCode = 1;
		} else if (channel == Channel.XIAOMI) {
			channelCode = 0;
		} else if (channel == Channel.XINGE) {
			channelCode = 3;
		}

		return channelCode;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PushToken) {
			PushToken t = (PushToken) o;
			// Equal tokens need the same channel and token text, which is what lets
			// ReportTokenTask compare whole lists.
			return (channel == t.channel) && token.equals(t.token);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashing only the token stays consistent with equals, since equal objects have equal
		// tokens.
		return token.hashCode();
	}

	@Override
	public String toString() {
		return channel.getName() + "-" + token;
	}
}
