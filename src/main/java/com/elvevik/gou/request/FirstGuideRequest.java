/*
 * Fetches the first-run guides from the firstGuide endpoint and saves each entry of result.guides
 * as a non-local GuideInfo through GuideHelper. Parse errors are logged, and the raw response is
 * returned unchanged either way.
 */
package com.elvevik.gou.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

/**
 * 新手引导
 */
public class FirstGuideRequest extends BaseRequest {

    public FirstGuideRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "firstGuide.do";
    }

    @Override
    public Object parseResponse(Object src) {
        // The try wraps the whole loop, so one bad entry stops the rest while entries already
        // saved stay saved.
        try {
            JSONObject jsonRoot = (JSONObject) src;
            JSONObject resultJson = jsonRoot.getJSONObject("result");

            // A missing guides key means nothing is saved.
            if (resultJson.has("guides")) {
                JSONArray guidesJson = resultJson.getJSONArray("guides");
                for (int i = 0; i < guidesJson.length(); i++) {
                    JSONObject itemJson = guidesJson.getJSONObject(i);
                    com.elvevik.gou.helper.GuideHelper.GuideInfo guideInfo = new com.elvevik.gou.helper.GuideHelper.GuideInfo();
                    guideInfo.imgUrl = itemJson.getString("img_url");
                    guideInfo.showTimes = itemJson.getInt("showTimes");
                    // "type" arrives as a string that must hold an integer. Anything else throws
                    // NumberFormatException, which is caught below.
                    guideInfo.position = Integer.parseInt(itemJson.getString("type"));
                    guideInfo.isLocal = false;
                    com.elvevik.gou.helper.GuideHelper.saveGuide(guideInfo);
                }
            }
        } catch (Exception e) {
            log.error("parse newer guide response error", e);
        }
        // Callers get src whether or not parsing succeeded.
        return src;
    }
}
