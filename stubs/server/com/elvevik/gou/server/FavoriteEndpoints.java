// Stand-in server's endpoints of favourites, their sync, usage logs and channels; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each user's collected products and followed shops in memory, newest first, as the app
 * uploads and deletes them, and answers the app's sync checks from them. The user is the userID
 * of the request body (report uploads), else of its header.
 */
public class FavoriteEndpoints {

    private final Data data;
    /** user -> collected products {productID, reqID, am}, newest first. */
    final Map<String, List<JSONObject>> products = new HashMap<String, List<JSONObject>>();
    /** user -> followed shop appNames, newest first. */
    final Map<String, List<String>> shops = new HashMap<String, List<String>>();

    private FavoriteEndpoints(Data data) {
        this.data = data;
    }

    static FavoriteEndpoints register(StandInServer server) {
        FavoriteEndpoints e = new FavoriteEndpoints(server.data);
        server.endpoints.put("uploadStoreProducts.do", e::uploadProducts);
        server.endpoints.put("delProduct.do", e::deleteProducts);
        server.endpoints.put("checkProduct.do", e::checkProducts);
        server.endpoints.put("getOffLineOrPreferences.do", e::productStatus);
        server.endpoints.put("uploadStoreShops.do", e::uploadShops);
        server.endpoints.put("delShop.do", e::deleteShops);
        server.endpoints.put("checkShop.do", e::checkShops);
        server.endpoints.put("log.do", e::actionLog);
        server.endpoints.put("slog.do", e::adClick);
        server.endpoints.put("listCommodityKind_v3.do", e::channels);
        return e;
    }

    /** The user of a request: the userID of its body, else of its header. */
    static String user(Call call) {
        String user = call.body.optString("userID");
        return user.length() > 0 ? user : call.header.optString("userID");
    }

    /** The user's collected products (a live list). */
    public List<JSONObject> products(String user) {
        return products.computeIfAbsent(user, k -> new ArrayList<JSONObject>());
    }

    /** The user's followed shops (a live list). */
    public List<String> shops(String user) {
        return shops.computeIfAbsent(user, k -> new ArrayList<String>());
    }

    private static int indexOf(List<JSONObject> products, String productId) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).optString("productID").equals(productId)) {
                return i;
            }
        }
        return -1;
    }

    /** productID: one JSON {reqID, am, productID, tokenid} per product; each goes to the front. */
    private Object uploadProducts(Call call) throws Exception {
        List<JSONObject> list = products(user(call));
        for (String value : call.params("productID")) {
            JSONObject product = new JSONObject(value);
            int at = indexOf(list, product.getString("productID"));
            if (at >= 0) {
                list.remove(at);
            }
            list.add(0, product);
        }
        return ok("true");
    }

    private Object deleteProducts(Call call) throws Exception {
        List<JSONObject> list = products(user(call));
        for (String id : call.params("productID")) {
            int at = indexOf(list, id);
            if (at >= 0) {
                list.remove(at);
            }
        }
        return new JSONArray().put(new JSONObject().put("success", true));
    }

    private Object uploadShops(Call call) throws Exception {
        List<String> list = shops(user(call));
        for (String appName : call.params("shopID")) {
            list.remove(appName);
            list.add(0, appName);
        }
        return ok("true");
    }

    private Object deleteShops(Call call) throws Exception {
        shops(user(call)).removeAll(call.params("shopID"));
        return new JSONArray().put(new JSONObject().put("success", true));
    }

    /**
     * noUpdate when checkSum is the MD5 of the ids joined by tabs in the server's order (what the
     * app computes from a list it took from here), else the entries startPos..endPos.
     */
    private static JSONArray check(Call call, List<String> ids, List<JSONObject> entries) throws Exception {
        String sum = ids.isEmpty() ? "" : StandInServer.md5(String.join("\t", ids));
        JSONObject answer = new JSONObject();
        if (sum.equalsIgnoreCase(call.param("checkSum"))) {
            answer.put("noUpdate", true);
        } else {
            int start = Math.max(0, call.intParam("startPos", 0));
            int end = call.intParam("endPos", 999);
            JSONArray collect = new JSONArray();
            for (int i = start; i <= end && i < entries.size(); i++) {
                collect.put(entries.get(i));
            }
            answer.put("noUpdate", false).put("collect", collect).put("hasMore", entries.size() > end + 1);
        }
        return new JSONArray().put(answer);
    }

    private Object checkProducts(Call call) throws Exception {
        List<String> ids = new ArrayList<String>();
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (JSONObject favorite : products(user(call))) {
            String id = favorite.getString("productID");
            JSONObject item = data.item(id);
            ids.add(id);
            entries.add(new JSONObject().put("productID", id)
                    .put("img", item != null ? data.img(item.getString("img")) : "")
                    .put("isOffline", item != null && item.getInt("soldout") == 1)
                    .put("isPreference", item != null && item.has("preferencePrice"))
                    .put("price", item != null ? item.getString("price") : favorite.optString("am"))
                    .put("name", item != null ? item.getString("name") : ""));
        }
        return check(call, ids, entries);
    }

    private Object checkShops(Call call) throws Exception {
        List<String> ids = new ArrayList<String>(shops(user(call)));
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (String appName : ids) {
            JSONObject shop = data.shop(appName);
            JSONObject entry = new JSONObject().put("appName", appName);
            if (shop != null) {
                int preferences = 0;
                for (JSONObject item : data.list("items")) {
                    if (item.getString("shop").equals(appName) && item.has("preferencePrice")) {
                        preferences++;
                    }
                }
                entry.put("imgUrl", data.img(shop.getString("img"))).put("entranceName", shop.getString("entranceName"))
                        .put("shopGrade", shop.getInt("shopGrade")).put("shop_type", shop.getString("third_platform"))
                        .put("third_platform_small_logo", data.img("logo_" + shop.getString("shop_type") + "_32x32.png"))
                        .put("preferenceNum", preferences);
            } else {
                entry.put("imgUrl", "").put("entranceName", appName).put("shopGrade", 0).put("shop_type", "")
                        .put("third_platform_small_logo", "");
            }
            entries.add(entry);
        }
        return check(call, ids, entries);
    }

    /**
     * Of the products asked about: the sold-out ones, the ones with a preference price, and the ones
     * whose price is below the price ("am") they were collected at.
     */
    private Object productStatus(Call call) throws Exception {
        List<JSONObject> favorites = products(user(call));
        JSONArray offline = new JSONArray();
        JSONArray preference = new JSONArray();
        JSONArray priceDown = new JSONArray();
        for (String id : call.params("product_id")) {
            JSONObject item = data.item(id);
            if (item == null) {
                continue;
            }
            if (item.getInt("soldout") == 1) {
                offline.put(id);
            }
            if (item.has("preferencePrice")) {
                preference.put(new JSONObject().put("product_id", id));
            }
            int at = indexOf(favorites, id);
            String collectedAt = at >= 0 ? favorites.get(at).optString("am") : "";
            try {
                if (collectedAt.length() > 0 && Double.parseDouble(item.getString("price")) < Double.parseDouble(collectedAt)) {
                    priceDown.put(id);
                }
            } catch (NumberFormatException e) {
                // a price that is no number is no drop
            }
        }
        return ok(new JSONObject().put("offLineList", offline).put("preferenceList", preference)
                .put("priceDownList", priceDown));
    }

    /**
     * data: the log lines, one action each, as the app encrypts them (AES/ECB with its key setting,
     * then Base64); size says how many were taken. Each is kept under "actionLogs" with its user.
     */
    private Object actionLog(Call call) throws Exception {
        String text = StandInServer.aesDecrypt(call.param("data"));
        int size = 0;
        for (String line : text.split("\n")) {
            if (line.trim().length() > 0) {
                size++;
                data.array("actionLogs").put(new JSONObject().put("userID", user(call)).put("line", line));
            }
        }
        return new JSONArray().put(new JSONObject().put("size", size));
    }

    /**
     * The channels: one per top category, subscribed, opened as a product feed (open_type 0) and
     * holding its second-level categories; then the data's other channels (daily top, guess, theme
     * list, shop groups, a cluster), each opened by its open_type with its entry_param, not subscribed (the user adds them to the home tabs).
     */
    private Object channels(Call call) throws Exception {
        JSONArray channels = new JSONArray();
        for (JSONObject category : data.list("categories")) {
            JSONArray subs = new JSONArray();
            JSONArray children = category.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                subs.put(new JSONObject().put("id", children.getJSONObject(i).getString("id"))
                        .put("name", children.getJSONObject(i).getString("item_tag_name")).put("show_type", 0));
            }
            channels.put(channel(category.getString("id"), category.getString("item_tag_name"), 0, true, subs));
        }
        for (JSONObject other : data.list("channels")) {
            channels.put(channel(other.getString("id"), other.getString("name"), other.getInt("open_type"),
                    false, other.optJSONArray("sub_items")).put("entry_param", other.optString("entry_param")));
        }
        return ok(channels);
    }

    private JSONObject channel(String id, String name, int openType, boolean subscribe, JSONArray subs) throws Exception {
        return new JSONObject().put("hot_entry_id", id).put("hot_entry_name", name)
                .put("imgurl", data.img("channel_" + id + "_120x120.png")).put("hot_entry_type", openType)
                .put("open_type", openType).put("group_type", 1).put("editable", true).put("subscribe", subscribe)
                .put("is_new", false).put("entry_param", "").put("sub_items", subs != null ? subs : new JSONArray());
    }

    /** list: one JSON {position, openType, url} per click; each must be one. */
    private Object adClick(Call call) throws Exception {
        for (String value : call.params("list")) {
            new JSONObject(value).getString("url");
        }
        return ok("true");
    }
}
