package com.elvevik.gou.recommend.model;

import com.elvevik.gou.filter.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recommended suit with its voice clip: {"title", "imgUrl", "audioUrl", "duration" (s), "time"
 * (ms), "viewCount", "likeCount", "tags": [text], "products": [ProductItem JSON]}.
 */
public class SuitDetail {
    public String title;
    public String imageUrl;
    public String audioUrl;
    public int duration;
    public long time;
    public int viewCount;
    public int likeCount;
    public List<String> tags = new ArrayList<String>();
    public List<ProductItem> products = new ArrayList<ProductItem>();

    /** Null for text that is not JSON; absent keys stay empty. */
    public static SuitDetail parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            SuitDetail suit = new SuitDetail();
            suit.title = object.optString("title");
            suit.imageUrl = object.optString("imgUrl");
            suit.audioUrl = object.optString("audioUrl");
            suit.duration = object.optInt("duration");
            suit.time = object.optLong("time");
            suit.viewCount = object.optInt("viewCount");
            suit.likeCount = object.optInt("likeCount");
            JSONArray tags = object.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                suit.tags.add(tags.getString(i));
            }
            JSONArray products = object.optJSONArray("products");
            for (int i = 0; products != null && i < products.length(); i++) {
                ProductItem product = ProductItem.fromJson(products.getJSONObject(i).toString());
                if (product != null) {
                    suit.products.add(product);
                }
            }
            return suit;
        } catch (Exception e) {
            return null;
        }
    }
}
