/*
 * Fetches search suggestions from suggestion.do and returns at most ten Suggestion entries, each
 * with a name and type, in server order. JSON errors are printed, and whatever was collected up to
 * that point is returned. The list can therefore be partial or empty, but it is never null.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class SuggestionRequest extends BaseRequest {

    public SuggestionRequest(Context context, Map<String, String> params, Message callback) {
        super(context, params, callback);

    }

    @Override
    public Object parseResponse(Object response) {
        ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>(10);
        JSONObject json = (JSONObject) response;
        try {
            // When result reads as the text null, parsing is skipped and an empty list is
            // returned.
            if (!json.getString("result").equals("null")) {
                JSONArray suggestionsJson = json.getJSONArray("result");
                if (suggestionsJson.length() > 0) {
                    // Math.min caps the loop at 10 entries, matching the initial capacity, so a
                    // 15-entry array yields the first 10. A bad entry ends the loop, and earlier
                    // entries are kept.
                    for (int i = 0; i < Math.min(10, suggestionsJson.length()); i++) {
                        Suggestion suggestion = new Suggestion();
                        suggestion.name = ((JSONObject) suggestionsJson.get(i)).getString("name");
                        suggestion.type = ((JSONObject) suggestionsJson.get(i)).getString("type");
                        suggestions.add(suggestion);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return suggestions;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "suggestion.do";
    }

    public static class Suggestion {
        public String name;
        public String type;
    }

}
