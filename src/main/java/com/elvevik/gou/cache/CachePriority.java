/*
 * Ranks contexts by class simple name, using a static list in which the most recently queried key
 * sits last.
 */
package com.elvevik.gou.cache;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public final class CachePriority {

	private final static Logger logger = LoggerFactory.getLogger("cache");
	
	public static List<String> keys = new ArrayList<String>();

	public static void remove(Context context) {
		String key = getCacheKey(context);
		keys.remove(key);
	}

	/**
	 * A null context gives 0. Otherwise the key moves to the end and the result is list size times
	 * 10000: querying A then B gives 10000 then 20000, and querying A again still gives 20000.
	 */
	public static int getPriority(Context context) {
		String key = getCacheKey(context);
		if (TextUtils.isEmpty(key)) {
			return 0;
		}

		int size = keys.size();
		if (size == 0) {
			keys.add(key);
		}

		if (size > 0 && !keys.get(size - 1).equals(key)) {
			keys.remove(key);
			keys.add(key);
		}

		int prio = keys.size() * 10000;
		logger.verbose("prior for key[" + key + "]：" + prio);
		return prio;
	}

	private static String getCacheKey(Context context) {
		return context == null ? "" : context.getClass().getSimpleName();
	}

}
