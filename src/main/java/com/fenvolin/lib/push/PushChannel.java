/*
 * Contract each push provider implements so PushCore can find it by channel and update its tags.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

public interface PushChannel {
	PushChannels.Channel getChannel();
	void setTags(Context context, List<String> tags);
	void removeTags(Context context, List<String> tags);
}
