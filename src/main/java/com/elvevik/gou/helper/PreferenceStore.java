/*
 * Key-value settings store backed by a content provider table of name/value rows at
 * PreferenceColumns.CONTENT_URI, where every value is kept as a string. Writes go through
 * putValue, which applies a delete-then-insert batch so a name is replaced rather than duplicated.
 * Reads go through queryValue, and the typed getters parse the text, falling back to the default
 * when it is missing, empty or unparsable. In debug mode, writes and removals are mirrored into
 * the "bind_" SharedPreferences file for AppConfig.packageName. migrateGouPrefs copies the "gou"
 * SharedPreferences into the provider, and findBindPrefs searches partner packages for bind
 * preferences.
 */
package com.elvevik.gou.helper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.provider.FenvolinContract.PreferenceColumns;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PreferenceStore {

    private static Logger log = LoggerFactory.getDefaultLogger();

    public static SharedPreferences getBindPrefs(Context context, String prefs) {
        // The file name is "bind_" plus the given name, e.g. "bind_abc" for "abc".
        String name = "bind_" + prefs;
        return context.getSharedPreferences(name,
                Context.MODE_WORLD_WRITEABLE);
    }

    /**
     * The online settings JSON is stored first under "config_data". Each "gou" entry is then
     * copied as a string, replacing any row with the same name, and entries with empty keys or
     * null values are skipped. All failures are swallowed. Because the batch is applied once at
     * the end, an exception before it means no "gou" entry is written. The "gou" file is not
     * cleared, so running again rewrites the same rows.
     */
    public static void migrateGouPrefs() {
        try {
            String umengConfig = readOnlineConfig();
            if (!TextUtils.isEmpty(umengConfig)) {
                putString("config_data", umengConfig);
            }
            SharedPreferences prefs = AppUtils.getAppContext()
                    .getSharedPreferences("gou", Context.MODE_PRIVATE);
            Map<String, ?> map = prefs.getAll();
            // An empty "gou" file stops here, after config_data has already been written.
            if (map == null || map.size() == 0) {
                return;
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                // Deleting before inserting keeps one row per name, matching putValue.
                Builder builder = ContentProviderOperation
                        .newDelete(PreferenceColumns.CONTENT_URI);
                builder.withSelection("name='" + key + "'",
                        null);
                ops.add(builder.build());

                builder = ContentProviderOperation
                        .newInsert(PreferenceColumns.CONTENT_URI);
                ContentValues values = new ContentValues();
                values.put("name", key);
                // String.valueOf turns booleans, numbers and sets into text, e.g. true becomes
                // "true".
                values.put("value", String.valueOf(value));
                builder.withValues(values);
                ops.add(builder.build());
            }
            if (ops.size() > 0) {
                ContentResolver resolver = AppUtils.getAppContext()
                        .getContentResolver();
                resolver.applyBatch(FenvolinContract.AUTHORITY, ops);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Deletes every row with this name; in debug mode the key is also removed from the bind mirror
     * file.
     */
    public static void remove(String key) {
        ContentResolver resolver = AppUtils.getAppContext()
                .getContentResolver();
        resolver.delete(PreferenceColumns.CONTENT_URI, "name"
                + "='" + key + "'", null);
        if (AppConfig.isDebugMode()) {
            final SharedPreferences prefs = getBindPrefs(
                    AppUtils.getAppContext(), AppConfig.packageName);
            Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static void putFloat(String key, float value) {
        putValue(key, String.valueOf(value));
    }

    public static void putInt(String key, int value) {
        putValue(key, value + "");
    }

    public static void putLong(String key, long value) {
        putValue(key, value + "");
    }

    /**
     * An empty key or null value does nothing. A provider failure is logged and does not stop the
     * debug mirror write that follows.
     */
    public static void putValue(final String key, final Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            Builder builder = ContentProviderOperation
                    .newDelete(PreferenceColumns.CONTENT_URI);
            builder.withSelection("name='" + key + "'",
                    null);
            ops.add(builder.build());

            builder = ContentProviderOperation
                    .newInsert(PreferenceColumns.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put("name", key);
            values.put("value", String.valueOf(value));
            builder.withValues(values);
            ops.add(builder.build());
            try {
                if (ops.size() > 0) {
                    ContentResolver resolver = AppUtils.getAppContext()
                            .getContentResolver();
                    resolver.applyBatch(FenvolinContract.AUTHORITY, ops);
                }
            } catch (Exception e) {
                log.exception("save preference error", e);
            }
            if (AppConfig.isDebugMode()) {
                final SharedPreferences prefs = getBindPrefs(
                        AppUtils.getAppContext(), AppConfig.packageName);
                Editor editor = prefs.edit();
                editor.putString(key, String.valueOf(value));
                editor.commit();
            }
        }
    }

    public static void putString(String key, String value) {
        putValue(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        String result = String.valueOf(value);
        putValue(key, result);
    }

    /**
     * The default goes to queryValue as text, so a missing row parses back to the same value.
     * Unparsable text is caught and the default returned, e.g. getInt with 5 and a stored "abc"
     * gives 5.
     */
    public static float getFloat(String key, float defValue) {
        try {
            String value = queryValue(key, defValue + "");
            if (!TextUtils.isEmpty(value)) {
                defValue = Float.parseFloat(value);
            }
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }

    public static int getInt(String key, int defValue) {
        try {
            String value = queryValue(key, defValue + "");
            if (!TextUtils.isEmpty(value)) {
                defValue = Integer.parseInt(value);
            }
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }

    public static long getLong(String key, long defValue) {
        try {
            String value = queryValue(key, defValue + "");
            if (!TextUtils.isEmpty(value)) {
                defValue = Long.parseLong(value);
            }
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }

    /**
     * Tries the partner packages in the order of AppConfig.partnerPackages and returns the first
     * bind file that has at least one entry. Packages that cannot be opened throw and are skipped,
     * and null is returned if none qualify.
     */
    public static SharedPreferences findBindPrefs(Context context, String prefs) {
        SharedPreferences sharedPreferences = null;
        for (int i = 0; i < AppConfig.partnerPackages.length; i++) {
            try {
                Context partnerContext = context.createPackageContext(
                        AppConfig.partnerPackages[i],
                        Context.CONTEXT_IGNORE_SECURITY);
                sharedPreferences = getBindPrefs(partnerContext, prefs);
                if (sharedPreferences != null
                        && sharedPreferences.getAll() != null
                        && sharedPreferences.getAll().size() > 0) {
                    return sharedPreferences;
                }
            } catch (Exception e) {
            }
        }
        sharedPreferences = null;
        return sharedPreferences;
    }

    /**
     * Gathers every entry of the online settings file into one JSON object, logging each at debug
     * level. Returns null when the file is empty, when no entry has a key and value, or when the
     * JSON build fails.
     */
    private static String readOnlineConfig() {
        String umengConfig = null;
        SharedPreferences pref = AppUtils.getAppContext()
                .getSharedPreferences(
                        "mobclick_agent_online_setting_com.elvevik.gou",
                        Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                if (!TextUtils.isEmpty(key) && value != null) {
                    jsonObject.put(key, value);
                    log.debug(key + " " + value);
                }
            }
            if (jsonObject.length() > 0) {
                umengConfig = jsonObject.toString();
            }

        } catch (Exception e) {
        }

        return umengConfig;
    }

    /**
     * An empty stored value counts as missing, so the default is returned instead.
     */
    public static String getString(String key, String defValue) {
        try {
            String value = queryValue(key, defValue);
            if (!TextUtils.isEmpty(value)) {
                defValue = value;
            }
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        try {
            String value = queryValue(key, defValue + "");
            if (!TextUtils.isEmpty(value)) {
                defValue = Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }

    /**
     * Returns the first matching row's value and closes the cursor. A missing row, or a null or
     * empty value, yields defValue.
     */
    public static String queryValue(String key, String defValue) {
        String value = null;
        Context context = AppUtils.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(PreferenceColumns.CONTENT_URI,
                new String[] { "value" }, "name"
                        + "='" + key + "'", null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return !TextUtils.isEmpty(value) ? value : defValue;
    }

}
