/*
 * Converts a string map into a JSONObject. Values are first grouped by key, which merges equal
 * keys held separately in an IdentityHashMap. A key with one value becomes a single JSON value,
 * and a key with several becomes a JSONArray. Any value that looks like JSON text is parsed into a
 * nested object or array; otherwise it is kept as a string.
 */
package com.fenvolin.net.request;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class JsonUtils {

    private static final Logger log = Logger.getLogger("network");

    public static JSONObject toJsonObject(Map<String, String> params) {

        return buildJsonObject(groupValuesByKey(params));
    }

    private static JSONObject buildJsonObject(Map<String, ArrayList<String>> paramsJson) {

        JSONObject jo = new JSONObject();

        // Null or empty input yields an empty object, {}.
        if (paramsJson == null || paramsJson.size() == 0) {
            return jo;
        }

        Set<String> keys = paramsJson.keySet();
        List<String> params = null;
        for (String key : keys) {
            try {
                params = paramsJson.get(key);
                if (params.size() == 1) {
                    jo.put(key, parseJsonValue(params.get(0)));
                } else {
                    jo.put(key, toJsonArray(params));
                }
            } catch (Exception e) {
                // A key whose value cannot be stored is logged and left out, and the remaining
                // keys are still processed.
                log.error("error occouing when calling parseMap2Json，key：[" + key + "] value：[" + params.toString() + "]");
            }
        }
        return jo;
    }

    private static JSONArray toJsonArray(List<String> params) {

        JSONArray ja = new JSONArray();

        if (params == null || params.size() == 0) {
            return ja;
        }

        String param;
        for (int i = 0; i < params.size(); i++) {
            param = params.get(i);
            // Empty values are dropped from arrays, so values "1" and "" under one key give ["1"].
            // A single empty value still becomes "".
            if (!TextUtils.isEmpty(param)) {
                ja.put(parseJsonValue(param));
            }
        }
        return ja;
    }

    /**
     * Returns null rather than an empty map for null or empty input; buildJsonObject accepts that.
     */
    private static Map<String, ArrayList<String>> groupValuesByKey(Map<String, String> params) {

        Map<String, ArrayList<String>> paresedValue = null;

        if (params == null || params.size() == 0) {
            return paresedValue;
        }

        paresedValue = new HashMap<String, ArrayList<String>>();
        Set<String> keys = params.keySet();
        ArrayList<String> values = null;
        String value;
        for (String key : keys) {
            value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }

            // Distinct String objects with the same text, possible in an IdentityHashMap, land in
            // one list here in iteration order.
            if (paresedValue.keySet().contains(key)) {
                values = paresedValue.get(key);
                values.add(value);
            } else {
                values = new ArrayList<String>();
                values.add(value);
                paresedValue.put(key, values);
            }
        }

        return paresedValue;
    }

    /**
     * Example: " [1,2] " becomes a JSONArray and "abc" stays "abc". Malformed text such as "{a"
     * falls back to the original string instead of throwing.
     */
    private static Object parseJsonValue(String json) {

        if (TextUtils.isEmpty(json)) {
            return "";
        }
        Object result = null;
        String trimmed = json;

        try {
            trimmed = json.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                result = new JSONTokener(trimmed).nextValue();
            } else {
                result = json;
            }
        } catch (Exception ex) {
            result = json;
        }

        if (result == null) {
            result = trimmed;
        }

        return result;
    }
}
