/*
 * Reads the tags that PushCore reapplies to a provider when a token arrives: the last tag set and
 * the tags that failed for one channel.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;
import com.fenvolin.lib.push.PushChannels.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class TagStore {

	private static final Logger logger = LoggerRegistry.getLogger("kdpush");

	static List<String> getLastTags(Context context) {
		List<String> lastTags = new ArrayList<String>();
		String temp = PrefsUtil.getString(context, "key_last_tags");
		if (!TextUtils.isEmpty(temp)) {
			// The last tags are stored as one semicolon-separated string, so "a;b" gives two tags.
			String[] array = temp.split(";");
			for (int i = 0; i < array.length; i++) {
				lastTags.add(array[i]);
			}
		}
		return lastTags;
	}

	static List<String> getFailedTags(Context context, Channel channel) {
		List<String> failTags = new ArrayList<String>();

		try {
			// Failed tags are stored per channel as a JSON array under "key_fail_tag_" plus the
			// channel name, for example "key_fail_tag_GETUI".
			String tempTag = PrefsUtil.getString(context, "key_fail_tag_" + channel.getName());
			JSONArray tagArray;
			if (TextUtils.isEmpty(tempTag)) {
				tagArray = new JSONArray();
			} else {
				tagArray = new JSONArray(tempTag);
			}

			for (int i = 0; i < tagArray.length(); i++) {
				failTags.add(tagArray.getString(i));
			}
		} catch (Exception e) {
			// On a parse error the tags read before the error are returned, which is an empty list
			// if the array itself failed to parse.
			logger.error("get tag error", e);
		}
		return failTags;

	}

}
