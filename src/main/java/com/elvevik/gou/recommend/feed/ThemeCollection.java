/*
 * Parses a JSON string into a ThemeGroup holding a title, a description and a list of ThemeItem,
 * each with content, image URL, image ratio and products. ThemeItem has no parser of its own;
 * ThemeGroup.fromJson builds each one inline while walking the "items" array. Any parse failure is
 * logged and yields null, so items already built are discarded.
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

public class ThemeCollection {
    /**
     * Plain holder that only ThemeGroup.fromJson fills here; it carries no update time, unlike the
     * other feed types.
     */
    public static class ThemeItem implements Serializable{
            public String content;
            public String imageUrl;
            public double imageRatio;
            public List<ProductItem> products;
        }

        public static class ThemeGroup implements Serializable{
            /**
             * Shared by all groups and used only to report parse failures.
             */
            private final static Logger log = LoggerFactory.getDefaultLogger();
            public String title;
            public String description;
            public List<ThemeItem> items;

            public static ThemeGroup fromJson(String json) {
                ThemeGroup theme = null;
                try {
                    theme = new ThemeGroup();
                    JSONObject object = new JSONObject(json);
                    theme.title = object.getString("title");
                    theme.description = object.getString("description");
                    theme.items = new ArrayList<ThemeItem>();
                    JSONArray array = object.getJSONArray("items");
                    // The outer loop walks the group's items and the inner loop walks each item's
                    // products; getJSONArray throws when an item lacks "products", which fails the
                    // whole group, not just that item.
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject jsonItem = array.getJSONObject(i);
                        ThemeItem item = new ThemeItem();
                        item.content = jsonItem.getString("content");
                        item.imageUrl = jsonItem.getString("imgUrl");
                        item.imageRatio = jsonItem.getDouble("imgRadio");
                        item.products = new ArrayList<ProductItem>();
                        JSONArray jsonArray = jsonItem.getJSONArray("products");
                        for (int j = 0; j < jsonArray.length(); ++j) {
                            ProductItem product = ProductItem.fromJson(jsonArray.getJSONObject(j).toString());
                            // A product that ProductItem.fromJson cannot parse is dropped instead
                            // of failing the item.
                            if (product != null) {
                                item.products.add(product);
                            }
                        }
                        theme.items.add(item);
                    }
                } catch (Exception e) {
                    log.exception("parse theme data error", e);
                    // Reset to null so a caller never receives a half-filled group.
                    theme = null;
                }
                return theme;
            }
        }
    }
