/*
 * Turns a decoded response string into JSON and routes it. Text starting with a brace becomes a
 * JSONObject for onJsonObject, and text starting with a bracket becomes a JSONArray for
 * onJsonArray. Everything else goes to the String onFailure: empty bodies, plain text, malformed
 * JSON and exceptions thrown by those callbacks. All three callbacks do nothing by default, so
 * subclasses override only the ones they need.
 */
package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.fenvolin.net.request.Request;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 封装json解析处理的回调类
 */
public class JsonResponseHandler2 extends ByteResponseHandler {

    /**
     * Leading whitespace is ignored when choosing the parser, so "  [1,2]" yields a JSONArray.
     * Text not starting with a brace or bracket comes back as the untrimmed original String, and
     * malformed JSON throws a JSONException out to onSuccess.
     */
    private Object parseResponse(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Object result = null;

        String trimmed = json.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            result = new JSONTokener(trimmed).nextValue();
        } else {
            result = json;
        }
        if (result == null) {
            result = trimmed;
        }
        return result;
    }

    /**
     * 请求成功，接口返回的Json为JSONObject对象，则回调该方法
     *
     * @param jsonObject json对象
     */
    public void onJsonObject(Request request, int statusCode, Header[] headers, JSONObject jsonObject) {

    }

    /**
     * 请求成功，接口返回的Json为JSONArray对象，则回调该方法
     *
     * @param jsonArray json数组
     */
    public void onJsonArray(Request request, int statusCode, Header[] headers, JSONArray jsonArray) {

    }

    private void handleJsonObject(Request request, int statusCode, Header[] headers, JSONObject jsonObject) {
        onJsonObject(request, statusCode, headers, jsonObject);
    }

    private void handleJsonArray(Request request, int statusCode, Header[] headers, JSONArray jsonArray) {
        onJsonArray(request, statusCode, headers, jsonArray);
    }

    private void handleFailure(Request request, int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(request, statusCode, headers, responseString, throwable);
    }

    @Override
    public void onFailure(Request request, int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }


    @Override
    public final void onSuccess(Request request, int statusCode, Header[] headers, String responseString) {
        // Failures raised here go straight to the String onFailure, so the byte-level onFailure in
        // ByteResponseHandler, which sets the request_result header, does not run for them.
        try {
            if (TextUtils.isEmpty(responseString)) {
                throw new RuntimeException("Request was successful, but parse the response data returned empty");
            }

            Object jsonResponse = parseResponse(responseString);
            if (jsonResponse == null) {
                throw new RuntimeException("Response cannot be parsed as JSON data，data[" + responseString + "]");
            }

            if (jsonResponse instanceof JSONObject) {
                handleJsonObject(request, statusCode, headers, (JSONObject) jsonResponse);
            } else if (jsonResponse instanceof JSONArray) {
                handleJsonArray(request, statusCode, headers, (JSONArray) jsonResponse);
            } else if (jsonResponse instanceof String) {
                // A String result means the body was plain text such as "ok", which is reported as
                // a failure carrying a JSONException.
                handleFailure(request, statusCode, headers, (String) jsonResponse, new JSONException("Response cannot be parsed as JSON data，data[" + jsonResponse + "]"));
            } else {
                handleFailure(request, statusCode, headers, responseString, new JSONException("Unexpected response type " + jsonResponse.getClass().getName()));
            }
        } catch (Exception ex) {
            // This also catches exceptions thrown from a subclass's onJsonObject or onJsonArray,
            // which are then reported to onFailure with the original body.
            handleFailure(request, statusCode, headers, responseString, ex);
        } catch (Error error) {
            // Errors are caught as well, so an Error raised while parsing or inside a callback
            // becomes an onFailure call instead of reaching the caller.
            handleFailure(request, statusCode, headers, responseString, error);
        }
    }
}
