// Stand-in for the Umeng analytics SDK: no-ops, and online config params from a map a test may fill.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    /** Online config values by key; empty (so every key reads null) unless a test fills it. */
    public static final Map<String, String> configParams = new HashMap<String, String>();

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return configParams.get(key);
    }
}
