/*
 * Reads and writes single values in the private "preference_push" SharedPreferences file, which
 * holds the registered channels, per-channel enable flags, tags, saved tokens and the last report
 * time. Each call looks the file up again, and every write uses commit, so it is written
 * synchronously and returns whether it succeeded. The getters return the given default when a key
 * is absent.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsUtil {

    public static String getString(Context context, String key) {
        // An absent key yields null, which the callers check with TextUtils.isEmpty.
        return getString(context, key, null);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences spref = context.getSharedPreferences(
                "preference_push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences spref = context.getSharedPreferences(
                "preference_push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spref.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        SharedPreferences spref = context.getSharedPreferences(
                "preference_push", Context.MODE_PRIVATE);
        return spref.getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        // The -1 default makes a missing last-report time count as long ago, so the first throttle
        // check in ReportTokenTask passes.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences spref = context.getSharedPreferences(
                "preference_push", Context.MODE_PRIVATE);
        return spref.getLong(key, defaultValue);
    }

    public static String getString(Context context, String key,
                                   String defaultValue) {
        SharedPreferences spref = context.getSharedPreferences(
                "preference_push", Context.MODE_PRIVATE);
        return spref.getString(key, defaultValue);
    }

}
