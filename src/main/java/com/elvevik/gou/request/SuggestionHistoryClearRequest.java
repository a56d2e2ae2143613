/*
 * Sends a clear-history request to suggestionHistoryClear.do and reduces the reply to the
 * result.process string. parseResponse never throws for a missing result: it prints the error and
 * returns "fail". A missing process key also yields "fail", so callers compare only against the
 * success value the server sends.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class SuggestionHistoryClearRequest extends BaseRequest {

    public SuggestionHistoryClearRequest(Context context,
            Map<String, String> params, Message callback) {
        super(context, params, callback);

    }

    @Override
    public Object parseResponse(Object response) {
        JSONObject json = (JSONObject) response;
        JSONObject result = null;
        try {
            result = json.getJSONObject("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String returncode = "fail";
        if (null != result) {
            returncode = result.optString("process", "fail");
        }
        return returncode;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "suggestionHistoryClear.do";
    }

}
