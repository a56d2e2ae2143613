// Stand-in server's endpoints of the item detail (similar items, related clusters, dwell report), search suggestions, guessed shops and the outfit wall; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ItemEndpoints {

    private final Data data;

    private ItemEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        ItemEndpoints e = new ItemEndpoints(server.data);
        server.endpoints.put("similarProduct.do", e::similarProducts);
        server.endpoints.put("itemClusterDetail.do", e::clusters);
        server.endpoints.put("detailBack.do", e::detailBack);
        server.endpoints.put("suggestion.do", e::suggestions);
        server.endpoints.put("suggestionHistoryClear.do", e::clearHistory);
        server.endpoints.put("getGuessShopWithCluster.do", e::guessShops);
        server.endpoints.put("clothesPairUp.do", e::clothesPairs);
    }

    /** The other items of the item's category, to compare prices with. */
    private Object similarProducts(Call call) throws Exception {
        JSONObject item = data.item(call.param("itemId"));
        if (item == null) {
            return fail(404, "no such product");
        }
        String reqId = data.reqId();
        JSONArray items = new JSONArray();
        for (JSONObject other : data.itemsOf(item.getString("category"))) {
            if (!other.getString("id").equals(item.getString("id"))) {
                JSONObject shop = data.shopJson(data.shop(other.getString("shop")));
                items.put(new JSONObject().put("id", other.getString("id")).put("price", other.getString("price"))
                        .put("image", data.img(other.getString("img"))).put("url", "http://item.shop.example/" + other.getString("id"))
                        .put("soldout", other.getInt("soldout")).put("reqID", reqId)
                        .put("shop", new JSONObject().put("shop_type", shop.getString("shop_type"))
                                .put("third_platform_small_logo", shop.getString("third_platform_small_logo"))
                                .put("shopGrade", shop.getInt("shopGrade"))));
            }
        }
        return ok(new JSONObject().put("items", items));
    }

    /** The item's category and its parent, as clusters of up to three images, at most limit. */
    private Object clusters(Call call) throws Exception {
        JSONObject item = data.item(call.param("product_id"));
        if (item == null) {
            return fail(404, "no such product");
        }
        int limit = call.intParam("limit", 20);
        List<String> ids = new ArrayList<String>();
        ids.add(item.getString("category"));
        if (!data.topCategory(item.getString("category")).equals(item.getString("category"))) {
            ids.add(data.topCategory(item.getString("category")));
        }
        JSONArray clusters = new JSONArray();
        for (int i = 0; i < ids.size() && clusters.length() < limit; i++) {
            clusters.put(new JSONObject().put("id", ids.get(i)).put("name", data.categoryName(ids.get(i)))
                    .put("rank", "" + (i + 1)).put("type", "item").put("images", data.images(data.itemsOf(ids.get(i)), 3)));
        }
        return ok(new JSONObject().put("reqID", data.reqId()).put("items", clusters));
    }

    /** Time spent on a detail page; kept under "detailBacks" of the data. */
    private Object detailBack(Call call) throws Exception {
        data.array("detailBacks").put(new JSONObject().put("productID", call.param("productID"))
                .put("startTime", call.param("startTime")).put("rtime", call.param("rtime")).put("reqID", call.param("reqID")));
        return ok(new JSONObject());
    }

    /** The history a request names: "shop", else "goods". */
    private static String dict(Call call) {
        return "shop".equals(call.param("dict")) ? "shop" : "goods";
    }

    /**
     * The searched keywords of the dict's history that contain the keyword (type history), then
     * names containing it: shop names for dict "shop", else item and category names. An empty
     * keyword gives the history alone.
     */
    private Object suggestions(Call call) throws Exception {
        String keyword = call.param("keyword").trim();
        int limit = call.intParam("limit", 10);
        String dict = dict(call);
        JSONArray result = new JSONArray();
        for (String searched : data.history(dict)) {
            if (searched.contains(keyword) && result.length() < limit) {
                result.put(new JSONObject().put("name", searched).put("type", "history"));
            }
        }
        List<String> names = new ArrayList<String>();
        if (keyword.length() > 0 && dict.equals("shop")) {
            for (JSONObject shop : data.list("shops")) {
                names.add(shop.getString("entranceName"));
            }
        } else if (keyword.length() > 0) {
            for (JSONObject top : data.list("categories")) {
                names.add(top.getString("item_tag_name"));
                JSONArray children = top.optJSONArray("children");
                for (int i = 0; children != null && i < children.length(); i++) {
                    names.add(children.getJSONObject(i).getString("item_tag_name"));
                }
            }
            for (JSONObject item : data.list("items")) {
                names.add(item.getString("name"));
            }
        }
        for (String name : names) {
            if (name.contains(keyword) && !data.history(dict).contains(name) && result.length() < limit) {
                result.put(new JSONObject().put("name", name).put("type", "normal"));
            }
        }
        return ok(result.length() == 0 ? "null" : result);
    }

    private Object clearHistory(Call call) throws Exception {
        data.history(dict(call)).clear();
        return ok(new JSONObject().put("process", "success"));
    }

    /** The shops selling in the cluster's category; all shops when the id names none. */
    private Object guessShops(Call call) throws Exception {
        List<JSONObject> items = data.itemsOf(call.param("id"));
        if (items.isEmpty()) {
            items = data.list("items");
        }
        JSONArray shops = new JSONArray();
        for (JSONObject shop : data.list("shops")) {
            JSONArray pics = new JSONArray();
            for (JSONObject item : items) {
                if (item.getString("shop").equals(shop.getString("appName")) && pics.length() < 3) {
                    pics.put(data.img(item.getString("img")));
                }
            }
            if (pics.length() > 0) {
                JSONObject s = data.shopJson(shop);
                shops.put(new JSONObject().put("id", s.getString("appName")).put("entranceName", s.getString("entranceName"))
                        .put("imgUrl", s.getString("imgUrl")).put("description", s.getString("description"))
                        .put("shopgrade", s.getInt("shopGrade")).put("shop_type", s.getString("shop_type"))
                        .put("third_platform_small_logo", s.getString("third_platform_small_logo")).put("itemPics", pics));
            }
        }
        return ok(shops);
    }

    /** Outfits older than maxTimeStamp (seconds), newest first, at most limit. */
    private Object clothesPairs(Call call) throws Exception {
        long max = call.longParam("maxTimeStamp", Long.MAX_VALUE);
        int limit = call.intParam("limit", 50);
        List<JSONObject> suits = new ArrayList<JSONObject>(data.list("suits"));
        suits.sort((a, b) -> Long.compare(b.optLong("updateTime"), a.optLong("updateTime")));
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (JSONObject suit : suits) {
            long seconds = suit.getLong("updateTime") / 1000L;
            if (seconds < max && result.length() < limit) {
                JSONArray items = new JSONArray();
                JSONArray parts = suit.getJSONArray("parts");
                for (int i = 0; i < parts.length(); i++) {
                    JSONArray products = parts.getJSONObject(i).getJSONArray("products");
                    for (int j = 0; j < products.length(); j++) {
                        JSONObject item = data.item(products.getString(j));
                        items.put(new JSONObject().put("id", item.getString("id")).put("imgUrl", data.img(item.getString("img")))
                                .put("price", item.getString("price")).put("reqID", reqId));
                    }
                }
                result.put(new JSONObject().put("imgUrl", data.img(suit.getString("img")))
                        .put("original_imgUrl", data.img(suit.getString("img"))).put("title", suit.getString("description"))
                        .put("image_ratio", Data.ratio(suit.getString("img"))).put("timeStamp", seconds).put("items", items));
            }
        }
        return ok(result);
    }
}
