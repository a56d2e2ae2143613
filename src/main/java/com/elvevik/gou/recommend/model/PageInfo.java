package com.elvevik.gou.recommend.model;

import org.json.JSONObject;

/**
 * A recommended web page: {"url": ...}.
 */
public class PageInfo {
    public String url;

    /** Null for text that is not JSON or has no url. */
    public static PageInfo parse(String json) {
        try {
            PageInfo info = new PageInfo();
            info.url = new JSONObject(json).getString("url");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
