/*
 * Callback that receives each delivered push message on the main thread.
 */
package com.fenvolin.lib.push;

public interface MessageListener {
	void onMessage(PushChannels.Channel channel, String data, boolean appRunning);
}
