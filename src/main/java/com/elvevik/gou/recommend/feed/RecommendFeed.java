/*
 * Turns one JSON object string into a FeedEntry with text, image URL, update time, image ratio and
 * a list of products, each product parsed by ProductItem.fromJson. Any exception from a missing or
 * mistyped key makes fromJson return null rather than a partial entry.
 */
package com.elvevik.gou.recommend.feed;

import com.elvevik.gou.filter.ProductItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFeed {
    public static class FeedEntry implements Serializable{
            public String content;
            public String imageUrl;
            public long updateTime;
            public double imageRatio;
            public List<ProductItem> products;

            /**
             * The JSON keys differ from the field names: imageUrl comes from "imgUrl" and
             * imageRatio from "imgRadio", and every key read here must be present or the whole
             * entry is discarded.
             */
            public static FeedEntry fromJson(String json) {
                try {
                    FeedEntry entry = new FeedEntry();
                    JSONObject object = new JSONObject(json);
                    entry.content = object.getString("content");
                    entry.imageUrl = object.getString("imgUrl");
                    entry.updateTime = object.getLong("updateTime");
                    entry.imageRatio = object.getDouble("imgRadio");
                    entry.products = new ArrayList<ProductItem>();
                    JSONArray array = object.getJSONArray("products");
                    for(int i = 0; i < array.length(); ++ i) {
                        ProductItem product = ProductItem.fromJson(array.getJSONObject(i).toString());
                        // Products that ProductItem.fromJson returns as null are skipped, so the
                        // list can be shorter than the JSON array.
                        if(product != null){
                            entry.products.add(product);
                        }
                    }
                    return entry;
                } catch(Exception e) {
                    return null;
                }
            }
        }
    }
