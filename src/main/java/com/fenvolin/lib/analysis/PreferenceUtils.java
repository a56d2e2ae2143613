/*
 * Reads and writes single String and long values in the app's private SharedPreferences file,
 * whose name is the package name.
 */
package com.fenvolin.lib.analysis;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceUtils {
    public static String infoSuffix = "." + "info";

    /**
     * 以String型存某个值
     * @param context
     * @param key
     */
    public static boolean putString(Context context, String key, String value) {

        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, which goes straight
        // back to the caller.
        return editor.commit();
    }

    /**
     * 读取某个String值
     * @param context
     * @param key
     * @return 结果为空时默认为null
     */
    public static String getString2(Context context, String key) {

        return getStringOrDefault(context, key, null);
    }

    /**
     * 以Long型存某个值
     * @param context
     * @param key
     */
    public static boolean putLong(Context context, String key, long value) {

        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // Same file and commit behaviour as putString.
        return editor.commit();
    }

    /**
     * 读取某个Long值
     * @param context
     * @param key
     * @return 结果为空时默认为-1
     */
    public static long getLong2(Context context, String key) {
        return getLongOrDefault(context, key, -1);
    }

    /**
     * Every getter opens the same package-named file, so values saved by putString and putLong are
     * visible here.
     */
    public static String getStringOrDefault(Context context, String key, String defValue) {

        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static long getLongOrDefault(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // getLong throws ClassCastException if the key holds a value of another type, such as one
        // stored by putString.
        return preferences.getLong(key, defValue);
    }

}
