/*
 * Parses a JSON string into a Theme carrying text, image, update time, image ratio, voice URL and
 * duration, like and view counts, tags and products. Every key read is required, so a missing or
 * mistyped one is logged and fromJson returns null. Products that ProductItem.fromJson rejects are
 * left out rather than failing the theme.
 */
package com.elvevik.gou.recommend.feed;

import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeData {
    public static class Theme implements Serializable{
            private final static Logger log = LoggerFactory.getDefaultLogger();
            public String content;
            public String imageUrl;
            public long updateTime;
            public double imageRatio;
            public String voiceUrl;
            /**
             * The default of 0 only survives for a Theme built without fromJson, since fromJson
             * always overwrites it from "voiceTime".
             */
            public int voiceTime = 0;
            public List<String> tags;
            public List<ProductItem> products;
            public int likeCount;
            public int viewCount;

            public static Theme fromJson(String json) {
                Theme theme = null;
                try {
                    theme = new Theme();
                    JSONObject object = new JSONObject(json);
                    theme.content = object.getString("content");
                    theme.imageUrl = object.getString("imgUrl");
                    theme.likeCount = object.getInt("likeCount");
                    theme.viewCount = object.getInt("viewCount");
                    theme.updateTime = object.getLong("updateTime");
                    theme.imageRatio = object.getDouble("imgRadio");
                    theme.voiceUrl = object.getString("voiceUrl");
                    // getInt throws when the key is absent, so a theme without audio must still
                    // send "voiceTime" to be parsed at all.
                    theme.voiceTime = object.getInt("voiceTime");
                    theme.tags = new ArrayList<String>();
                    JSONArray tags = object.getJSONArray("tags");
                    // Tags keep the server's order and each element is read as a string.
                    for (int i = 0; i < tags.length(); ++i) {
                        theme.tags.add(tags.getString(i));
                    }
                    theme.products = new ArrayList<ProductItem>();
                    JSONArray array = object.getJSONArray("products");
                    for (int i = 0; i < array.length(); ++i) {
                        ProductItem product = ProductItem.fromJson(array.getJSONObject(i).toString());
                        // A null product is skipped, so products can be shorter than the JSON
                        // array.
                        if (product != null) {
                            theme.products.add(product);
                        }
                    }
                } catch (Exception e) {
                    log.exception("parse theme data error", e);
                    // Reset to null so the caller gets either a complete Theme or nothing.
                    theme = null;
                }
                return theme;
            }
        }
    }
