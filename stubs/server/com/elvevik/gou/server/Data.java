// Stand-in server's data: data.json, its look-ups and paging, the stores of what was posted, and the shapes of products and shops that the parsers read.
package com.elvevik.gou.server;

import com.elvevik.gou.server.StandInServer.Call;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data {

    public final JSONObject root;
    private int requests;
    private final Map<String, List<String>> history = new HashMap<String, List<String>>();

    Data(JSONObject root) {
        this.root = root;
    }

    /** The entries of a top-level list, e.g. "items", "shops", "themes". */
    public List<JSONObject> list(String name) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray array = root.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optJSONObject(i));
        }
        return result;
    }

    /** The entry of a list whose key has the given value, or null. */
    public JSONObject find(String name, String key, String value) {
        for (JSONObject entry : list(name)) {
            if (entry.optString(key).equals(value)) {
                return entry;
            }
        }
        return null;
    }

    /** The top-level array of the data where endpoints keep what was posted, made when absent. */
    public JSONArray array(String name) throws Exception {
        if (!root.has(name)) {
            root.put(name, new JSONArray());
        }
        return root.getJSONArray(name);
    }

    /** The top-level object of the data where endpoints keep what was posted by key, made when absent. */
    public JSONObject object(String name) throws Exception {
        if (!root.has(name)) {
            root.put(name, new JSONObject());
        }
        return root.getJSONObject(name);
    }

    public JSONObject item(String id) {
        return find("items", "id", id);
    }

    public JSONObject shop(String appName) {
        return find("shops", "appName", appName);
    }

    /** The parent id of a category id ("dress" -> "women"), or the id itself for a top one. */
    public String topCategory(String id) {
        for (JSONObject top : list("categories")) {
            JSONArray children = top.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (children.optJSONObject(i).optString("id").equals(id)) {
                    return top.optString("id");
                }
            }
        }
        return id;
    }

    /** The items of a category id, of its children too when it is a top one. */
    public List<JSONObject> itemsOf(String category) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : list("items")) {
            String own = item.getString("category");
            if (own.equals(category) || topCategory(own).equals(category)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The items of a category id (top or second level); all items when it names none. */
    public List<JSONObject> itemsIn(String domain) throws Exception {
        boolean known = find("categories", "id", domain) != null || !topCategory(domain).equals(domain);
        return known ? itemsOf(domain) : list("items");
    }

    /** Sorts the items newest first (by timestamp) and returns them. */
    public static List<JSONObject> newestFirst(List<JSONObject> items) {
        items.sort(Comparator.comparingLong((JSONObject item) -> item.optLong("timestamp")).reversed());
        return items;
    }

    /** A feed's page of the items: newest first inside minTimeStamp < timestamp < maxTimeStamp, at most limit. */
    public static List<JSONObject> feedPage(List<JSONObject> items, Call call) {
        long min = call.longParam("minTimeStamp", 0);
        long max = call.longParam("maxTimeStamp", Long.MAX_VALUE);
        int limit = call.intParam("limit", 50);
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject item : newestFirst(new ArrayList<JSONObject>(items))) {
            long time = item.optLong("timestamp");
            if (time > min && time < max && page.size() < limit) {
                page.add(item);
            }
        }
        return page;
    }

    /** Entries start..start+limit of a list, page being 1-based. */
    public static <T> List<T> page(List<T> all, int page, int limit) {
        int start = Math.min(all.size(), (Math.max(1, page) - 1) * Math.max(1, limit));
        return all.subList(start, Math.min(all.size(), start + Math.max(1, limit)));
    }

    /** The images of the first count items. */
    public JSONArray images(List<JSONObject> items, int count) throws Exception {
        JSONArray images = new JSONArray();
        for (int i = 0; i < items.size() && i < count; i++) {
            images.put(img(items.get(i).getString("img")));
        }
        return images;
    }

    /** The top categories as the feeds' category tabs. */
    public JSONArray categoryTabs() throws Exception {
        JSONArray tabs = new JSONArray();
        for (JSONObject category : list("categories")) {
            tabs.put(new JSONObject().put("combine_app_id", category.getString("id"))
                    .put("original_app_name", category.getString("item_tag_name")));
        }
        return tabs;
    }

    /** The keywords searched under dict ("goods" or "shop"), newest first (a live list). */
    public List<String> history(String dict) {
        return history.computeIfAbsent(dict, k -> new ArrayList<String>());
    }

    /** Puts a searched keyword first in the history of dict. */
    public void searched(String dict, String keyword) {
        history(dict).remove(keyword);
        history(dict).add(0, keyword);
    }

    /** The name of a category id (top or second level), the id itself when it names none. */
    public String categoryName(String id) throws Exception {
        for (JSONObject top : list("categories")) {
            if (top.getString("id").equals(id)) {
                return top.getString("item_tag_name");
            }
            JSONArray children = top.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (children.getJSONObject(i).getString("id").equals(id)) {
                    return children.getJSONObject(i).getString("item_tag_name");
                }
            }
        }
        return id;
    }

    /** Full URL of an image name of the data; a full URL stays as it is. */
    public String img(String name) {
        return name.startsWith("http://") ? name : root.optString("imageHost") + name;
    }

    /** Height over width from the "_<w>x<h>." of an image name, 1 when it has none. */
    public static double ratio(String name) {
        Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(name);
        return m.find() ? Double.parseDouble(m.group(2)) / Double.parseDouble(m.group(1)) : 1;
    }

    /** A fresh opaque request id, echoed back by the app as reqID/refer. */
    public String reqId() {
        return "req" + (++requests);
    }

    /** A product as the feeds and walls read it. */
    public JSONObject product(JSONObject item, String reqId) throws Exception {
        JSONObject p = new JSONObject();
        p.put("id", item.getString("id"));
        p.put("name", item.getString("name"));
        p.put("title", item.getString("name"));
        p.put("imageUrlForIphone", img(item.getString("img")));
        p.put("imgForHalfScreen", img(item.getString("img")));
        p.put("imgRatio", ratio(item.getString("img")));
        p.put("price", item.getString("price"));
        p.put("pricemsrp", item.getString("pricemsrp"));
        p.put("discount", item.getString("discount"));
        p.put("timestamp", item.getLong("timestamp"));
        p.put("favorite", item.getInt("favorite"));
        p.put("favoriteAmount", item.getInt("favorite"));
        p.put("soldout", item.getInt("soldout"));
        p.put("reqID", reqId);
        p.put("selfPreference", selfPreference(item));
        return p;
    }

    /** {} without a preference price, else the preference the feeds and detail read. */
    public JSONObject selfPreference(JSONObject item) throws Exception {
        JSONObject s = new JSONObject();
        if (item.has("preferencePrice")) {
            s.put("freeMail", true);
            s.put("preferencePrice", item.getString("preferencePrice"));
            s.put("price", item.getString("preferencePrice"));
            s.put("fetchTimes", 1);
            s.put("remainTime", 3 * 24 * 3600 * 1000L);
        }
        return s;
    }

    /** A shop under the names the parsers read it by. */
    public JSONObject shopJson(JSONObject shop) throws Exception {
        JSONObject s = new JSONObject();
        s.put("appName", shop.getString("appName"));
        s.put("app_id", shop.getString("appName"));
        s.put("entranceName", shop.getString("entranceName"));
        s.put("entrance_name", shop.getString("entranceName"));
        s.put("imgUrl", img(shop.getString("img")));
        s.put("imgurl", img(shop.getString("img")));
        s.put("description", shop.getString("description"));
        s.put("score", shop.getString("score"));
        s.put("shopGrade", shop.getInt("shopGrade"));
        s.put("grade", shop.getInt("shopGrade"));
        s.put("shop_type", shop.getString("shop_type"));
        s.put("third_platform", shop.getString("third_platform"));
        s.put("third_platform_small_logo", img("logo_" + shop.getString("shop_type") + "_32x32.png"));
        s.put("platformLogo", img("logo_" + shop.getString("shop_type") + "_64x64.png"));
        s.put("shopService", shop.getString("shopService"));
        s.put("sellerLocus", shop.getString("sellerLocus"));
        s.put("isSelf", shop.getInt("isSelf"));
        s.put("rate", shop.getString("rate"));
        s.put("shop_id", shop.getString("shop_id"));
        JSONArray service = new JSONArray();
        service.put(new JSONObject().put("name", "描述相符").put("rate_value", shop.getString("rate")).put("score_value", shop.getString("score")));
        s.put("service", service);
        return s;
    }
}
