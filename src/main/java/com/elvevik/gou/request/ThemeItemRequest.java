/*
 * Fetches the items of one theme from listThemeItem.do and parses them into a ThemeItemResult. The
 * theme's request id, id, name and show style are read once from result. Each themeItems entry
 * then becomes a ThemeItem carrying those shared values, two sign-prefixed price strings and an
 * optional ThemeTag list. result.items is attached before parsing, so callers get whatever was
 * parsed before any failure.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.PriceFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeItemRequest extends BaseRequest {

    /**
     * One search hint attached to an item, and all three of its keys are required in the response.
     */
    public static class ThemeTag {
        public String tagText;
        public String keyWord;
        public String taobaoCategoryId;
    }

    /**
     * One parsed entry: themeId, themeName and reqId come from the enclosing theme, the rest from
     * the entry itself.
     */
    public static class ThemeItem {
        public String themeId;
        public String reqId;
        public String appId;
        public String themeName;
        public String title;
        public String productId;
        public String imageUrl;
        public String description;
        public String linkType;
        public String outsideLink;
        public String price;
        public String preferencePrice;
        public List<ThemeTag> tags;
        /**
         * The true default survives only for objects built elsewhere, because parsing overwrites
         * it from the required freeMail key.
         */
        public boolean freeMail = true;// 是否包邮
    }

    /**
     * showStyle stays 1 when parsing fails before show_style is read.
     */
    public static class ThemeItemResult {
        public List<ThemeItem> items;
        public int showStyle = 1;
    }

    public ThemeItemRequest(Context context, Map<String, String> params,
            Message msg) {
        super(context, params, msg);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "listThemeItem.do";
    }

    /**
     * One try covers the whole loop, so the first bad item stops parsing. The items already added
     * and the showStyle read so far are still returned.
     */
    @Override
    public Object parseResponse(Object response) {
        List<ThemeItem> themeItems = new ArrayList<ThemeItem>();
        ThemeItemResult result = new ThemeItemResult();
        // Linked now rather than after the loop, so the catch below still returns the entries
        // added before an error.
        result.items = themeItems;
        try {
            JSONObject jsonObject = (JSONObject) response;
            jsonObject = jsonObject.getJSONObject("result");
            // reqID, theme_id and theme_name are read once and copied onto every item.
            String reqId = jsonObject.getString("reqID");
            JSONObject themeObject = jsonObject.getJSONObject("theme");
            String themeId = themeObject.getString("theme_id");
            String themeName = themeObject.getString("theme_name");
            // show_style is required, so when it is missing no item is parsed at all and the list
            // comes back empty.
            int showStyle = themeObject.getInt("show_style");
            result.showStyle = showStyle;
            JSONArray itemsArray = jsonObject.getJSONArray("themeItems");
            ThemeItem item;
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject themeItemJsonObject = itemsArray.getJSONObject(i);
                item = new ThemeItem();
                item.appId = themeItemJsonObject.getString("app_id");
                item.imageUrl = themeItemJsonObject.getString("img_url");
                item.description = themeItemJsonObject.getString("description");
                item.title = themeItemJsonObject.getString("title");
                item.linkType = themeItemJsonObject.getString("link_type");
                item.productId = themeItemJsonObject.getString("product_id");
                // outside_link and product_id are both required whatever link_type says, so an
                // entry lacking either ends the parse.
                item.outsideLink = themeItemJsonObject
                        .getString("outside_link");
                // For example, a formatted value of 12.50 gets the sign added below and becomes
                // ￥12.50, while one that already starts with ￥ is kept as is.
                item.preferencePrice = PriceFormatter.formatPriceString(themeItemJsonObject
                        .getString("preferencePrice"));
                item.price = PriceFormatter.formatPriceString(themeItemJsonObject.getString("price"));
                // The ￥ is added only when the formatted string lacks it, so each price carries
                // exactly one leading sign.
                if(!item.preferencePrice.startsWith("￥")){
                    item.preferencePrice="￥"+item.preferencePrice;
                 }
                 if(!item.price.startsWith("￥")){
                     item.price="￥"+item.price;
                  }
                item.freeMail = themeItemJsonObject.getBoolean("freeMail");
                item.themeId = themeId;
                item.themeName = themeName;
                item.reqId = reqId;
                // Without a tags key, item.tags stays null, not empty.
                if (themeItemJsonObject.has("tags")) {
                    List<ThemeTag> tags = new ArrayList<ThemeTag>();
                    JSONArray tagArray = themeItemJsonObject
                            .getJSONArray("tags");
                    ThemeTag tag;
                    // A tag missing any of its three keys throws, so the item holding it is
                    // dropped along with every later item.
                    for (int j = 0; j < tagArray.length(); j++) {
                        JSONObject tagObject = tagArray.getJSONObject(j);
                        tag = new ThemeTag();
                        tag.tagText = tagObject.getString("tag_text");
                        tag.keyWord = tagObject.getString("key_word");
                        tag.taobaoCategoryId = tagObject
                                .getString("taobao_category_id");
                        tags.add(tag);
                    }
                    item.tags = tags;
                }
                // Added only once every field and tag has been read, so the list never holds a
                // half-filled item.
                themeItems.add(item);
            }
        } catch (Exception e) {
            // Also catches a response that is not a JSONObject, which fails the cast and leaves an
            // empty result.
            log.error("parse themelist item error", e);
        }
        return result;
    }

}
