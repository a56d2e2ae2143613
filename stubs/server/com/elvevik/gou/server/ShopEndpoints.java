// Stand-in server's endpoints of shops: the shop page, similar shops, news of followed shops, shop groups and Taobao shop import; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopEndpoints {

    private final Data data;
    private final FavoriteEndpoints favorites;

    private ShopEndpoints(Data data, FavoriteEndpoints favorites) {
        this.data = data;
        this.favorites = favorites;
    }

    static void register(StandInServer server, FavoriteEndpoints favorites) {
        ShopEndpoints e = new ShopEndpoints(server.data, favorites);
        server.endpoints.put("queryIShoppingSimple.do", e::shopPage);
        server.endpoints.put("recomSimilarShop.do", e::similarShops);
        server.endpoints.put("listShopUpdatesDetail.do", e::shopUpdates);
        server.endpoints.put("listAllGroupCombines.do", e::groups);
        server.endpoints.put("getAppsByGroup_v2.do", e::groupShops);
        server.endpoints.put("getAppsByShopIdsNoUpdate.do", e::shopsByTaobaoIds);
    }

    /** The shop's items, newest first. */
    private List<JSONObject> shopItems(String appName) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : data.list("items")) {
            if (item.getString("shop").equals(appName)) {
                items.add(item);
            }
        }
        return Data.newestFirst(items);
    }

    /** How many users follow the shop. */
    private int followers(String appName) {
        int count = 0;
        for (List<String> shops : favorites.shops.values()) {
            count += shops.contains(appName) ? 1 : 0;
        }
        return count;
    }

    /**
     * A shop and its items older than maxTimeStamp (newer than minTimeStamp), newest first, at
     * most limit; taobaoCategoryId keeps one category's items, and the filter lists all and the
     * shop's categories with the chosen one checked.
     */
    private Object shopPage(Call call) throws Exception {
        String appName = call.param("domainName");
        JSONObject shop = data.shop(appName);
        if (shop == null) {
            return fail(404, "no such shop");
        }
        String category = call.param("taobaoCategoryId");
        String reqId = data.reqId();
        List<JSONObject> all = shopItems(appName);
        List<JSONObject> chosen = category.length() == 0 ? all : data.itemsOf(category);
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject item : all) {
            counts.merge(item.getString("category"), 1, Integer::sum);
            if (chosen.contains(item)) {
                shown.add(item);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject item : Data.feedPage(shown, call)) {
            items.put(new JSONObject().put("id", item.getString("id")).put("imageUrlForIphone", data.img(item.getString("img")))
                    .put("imgRatio", Data.ratio(item.getString("img"))).put("price", item.getString("price"))
                    .put("pricemsrp", item.getString("pricemsrp")).put("timestamp", item.getLong("timestamp")).put("reqID", reqId)
                    .put("isPreference", item.has("preferencePrice")).put("discount", item.getString("discount"))
                    .put("is_discount", !item.getString("price").equals(item.getString("pricemsrp"))));
        }
        JSONArray categories = new JSONArray().put(new JSONObject().put("name", "全部").put("taobao_category_id", "")
                .put("num", all.size()).put("checked", category.length() == 0));
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            categories.put(new JSONObject().put("name", data.categoryName(entry.getKey())).put("taobao_category_id", entry.getKey())
                    .put("num", entry.getValue()).put("checked", entry.getKey().equals(category)));
        }
        JSONObject s = data.shopJson(shop);
        s.put("shopservice", shop.getString("shopService")).put("shop_type", shop.getString("third_platform"))
                .put("shopgrade", "" + shop.getInt("shopGrade")).put("productAmount", "" + all.size())
                .put("favoriteAmount", "" + followers(appName)).put("udcFavorite", "0")
                .put("is_favorite", favorites.shops(FavoriteEndpoints.user(call)).contains(appName))
                .put("sellerDef", new JSONObject().put("notice", shop.optString("notice"))
                        .put("timeStamp", all.isEmpty() ? 0 : all.get(0).getLong("timestamp")));
        return ok(new JSONObject().put("reqID", reqId).put("shop", s).put("items", items)
                .put("filter", new JSONObject().put("taobao_category_ids", categories)));
    }

    /** The other shops that sell a brand or a category that the shop sells. */
    private Object similarShops(Call call) throws Exception {
        String appName = call.param("combine_app_id");
        Set<String> kinds = new HashSet<String>();
        for (JSONObject item : shopItems(appName)) {
            kinds.add(item.getString("brand"));
            kinds.add(item.getString("category"));
        }
        JSONArray shops = new JSONArray();
        for (JSONObject shop : data.list("shops")) {
            String other = shop.getString("appName");
            boolean similar = false;
            for (JSONObject item : shopItems(other)) {
                similar |= kinds.contains(item.getString("brand")) || kinds.contains(item.getString("category"));
            }
            if (similar && !other.equals(appName)) {
                JSONObject s = data.shopJson(shop);
                shops.put(new JSONObject().put("app_id", other).put("entrance_name", s.getString("entranceName"))
                        .put("imgurl", s.getString("imgUrl")).put("shop_grade", s.getInt("shopGrade"))
                        .put("shop_type", s.getString("third_platform"))
                        .put("third_platform_small_logo", s.getString("third_platform_small_logo"))
                        .put("item_pics", data.images(shopItems(other), 3)));
            }
        }
        return ok(new JSONObject().put("shopItems", shops));
    }

    private JSONArray shortItems(List<JSONObject> items, boolean preference) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject item : items) {
            result.put(new JSONObject().put("product_id", item.getString("id")).put("imageUrlForIphone", data.img(item.getString("img")))
                    .put("pricemsrp", item.getString("pricemsrp")).put("discount", item.getString("discount"))
                    .put("price", preference ? item.getString("preferencePrice") : item.getString("price")));
        }
        return result;
    }

    /**
     * For each shop the user follows: its items newer than last_update_time, those with a
     * preference price among them, and the shop's notice.
     */
    private Object shopUpdates(Call call) throws Exception {
        long since = call.longParam("last_update_time", 0);
        JSONArray shops = new JSONArray();
        for (String appName : favorites.shops(FavoriteEndpoints.user(call))) {
            JSONObject shop = data.shop(appName);
            if (shop == null) {
                continue;
            }
            List<JSONObject> news = new ArrayList<JSONObject>();
            List<JSONObject> promotions = new ArrayList<JSONObject>();
            for (JSONObject item : shopItems(appName)) {
                if (item.getLong("timestamp") > since) {
                    news.add(item);
                    if (item.has("preferencePrice")) {
                        promotions.add(item);
                    }
                }
            }
            long updated = news.isEmpty() ? since : news.get(0).getLong("timestamp");
            shops.put(new JSONObject().put("combine_app_id", appName).put("imgurl", data.img(shop.getString("img")))
                    .put("entrance_name", shop.getString("entranceName")).put("update_time", updated)
                    .put("new_num", news.size()).put("promotion_num", promotions.size())
                    .put("newItems", shortItems(news, false)).put("promotionItems", shortItems(promotions, true))
                    .put("sellerDef", new JSONObject().put("notice", shop.optString("notice")).put("timeStamp", updated)));
        }
        return ok(new JSONObject().put("current_time", System.currentTimeMillis()).put("shopItems", shops));
    }

    /** Read as a bare array. */
    private Object groups(Call call) throws Exception {
        JSONArray groups = new JSONArray();
        for (JSONObject group : data.list("shopGroups")) {
            groups.put(new JSONObject().put("groupId", group.getString("groupId")).put("groupName", group.getString("groupName"))
                    .put("description", group.getString("description")).put("imgUrl", data.img(group.getString("img")))
                    .put("groupType", group.getInt("groupType")));
        }
        return groups;
    }

    /**
     * The shops of groupId, else of every group of groupType, at most limit. Type 1 ranks them by
     * score (a top list), type 3 by their newest item, type 2 keeps the group's order.
     */
    private Object groupShops(Call call) throws Exception {
        String groupId = call.param("groupId");
        int type = call.intParam("groupType", 0);
        List<String> names = new ArrayList<String>();
        String description = "";
        for (JSONObject group : data.list("shopGroups")) {
            if (groupId.length() > 0 ? group.getString("groupId").equals(groupId) : group.getInt("groupType") == type) {
                description = group.getString("description");
                JSONArray shops = group.getJSONArray("shops");
                for (int i = 0; i < shops.length(); i++) {
                    if (!names.contains(shops.getString(i))) {
                        names.add(shops.getString(i));
                    }
                }
            }
        }
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (String name : names) {
            JSONObject s = data.shopJson(data.shop(name));
            List<JSONObject> items = shopItems(name);
            apps.add(new JSONObject().put("appName", name).put("entranceName", s.getString("entranceName"))
                    .put("imgUrl", s.getString("imgUrl")).put("description", s.getString("description"))
                    .put("score", s.getString("score")).put("third_platform_small_logo", s.getString("third_platform_small_logo"))
                    .put("shopGrade", s.getInt("shopGrade")).put("shop_type", s.getString("third_platform"))
                    .put("latestUpdateTime", items.isEmpty() ? 0 : items.get(0).getLong("timestamp")).put("itemPics", data.images(items, 3)));
        }
        if (type == 1) {
            apps.sort((a, b) -> Integer.parseInt(b.optString("score")) - Integer.parseInt(a.optString("score")));
        } else if (type == 3) {
            apps.sort((a, b) -> Long.compare(b.optLong("latestUpdateTime"), a.optLong("latestUpdateTime")));
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < apps.size() && i < call.intParam("limit", 50); i++) {
            result.put(apps.get(i));
        }
        return ok(new JSONObject().put("description", description).put("apps", result));
    }

    /** The shops whose Taobao shop_id was sent; unknown ids are left out. */
    private Object shopsByTaobaoIds(Call call) throws Exception {
        JSONArray shops = new JSONArray();
        for (String id : call.params("shop_id")) {
            JSONObject shop = data.find("shops", "shop_id", id);
            if (shop != null) {
                shops.put(new JSONObject().put("app_id", shop.getString("appName")).put("imgurl", data.img(shop.getString("img")))
                        .put("entrance_name", shop.getString("entranceName")).put("shop_grade", shop.getInt("shopGrade"))
                        .put("shop_id", id));
            }
        }
        return ok(shops);
    }
}
