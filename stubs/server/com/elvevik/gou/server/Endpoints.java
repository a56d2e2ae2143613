// Stand-in server's endpoints of the start, home, theme and product screens; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import org.json.JSONArray;
import org.json.JSONObject;

class Endpoints {

    private final Data data;

    private Endpoints(Data data) {
        this.data = data;
    }

    /** Puts each endpoint under its path; later screens add theirs here or in a class like this. */
    static void register(StandInServer server) {
        Endpoints e = new Endpoints(server.data);
        server.endpoints.put("getConfig.do", e::config);
        server.endpoints.put("queryRecommendItems.do", e::recommendItems);
        server.endpoints.put("ad/", e::ads);
        server.endpoints.put("listThemes.do", e::themes);
        server.endpoints.put("listThemeItem.do", e::themeItems);
        server.endpoints.put("getItemInfo_v2.do", e::itemInfo);
        ChannelEndpoints.register(server);
        FavoriteEndpoints favorites = FavoriteEndpoints.register(server);
        ItemEndpoints.register(server);
        BarcodeEndpoints.register(server);
        BrowseEndpoints.register(server);
        SuitEndpoints.register(server);
        DiscoverEndpoints.register(server);
        ShopEndpoints.register(server, favorites);
        AccountEndpoints.register(server);
        DeviceEndpoints.register(server);
    }

    private Object config(Call call) throws Exception {
        return ok(data.root.getJSONObject("config"));
    }

    /**
     * Newest first inside minTimeStamp < timestamp < maxTimeStamp, at most limit; domainName
     * names a category (top or second level), anything else means all.
     */
    private Object recommendItems(Call call) throws Exception {
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (JSONObject item : Data.feedPage(data.itemsIn(call.param("domainName")), call)) {
            result.put(data.product(item, reqId));
        }
        return ok(new JSONObject().put("reqID", reqId).put("items", result)
                .put("categories", new JSONObject().put("subCateories", data.categoryTabs()).put("show_style", 1)));
    }

    /** Read at the top level, not under "result". */
    private Object ads(Call call) throws Exception {
        JSONArray ads = new JSONArray();
        for (JSONObject ad : data.list("ads")) {
            ads.put(new JSONObject().put("url", ad.getString("url")).put("imgUrl", data.img(ad.getString("img")))
                    .put("appName", ad.getString("appName")).put("type", ad.getString("type"))
                    .put("description", ad.getString("description")).put("entranceName", ad.getString("entranceName")));
        }
        return new JSONObject().put("status", new JSONObject().put("code", 0)).put("ads", ads).put("ratio", 0.36);
    }

    private Object themes(Call call) throws Exception {
        JSONArray themes = new JSONArray();
        for (JSONObject theme : data.list("themes")) {
            JSONArray images = new JSONArray();
            JSONArray ids = theme.getJSONArray("items");
            for (int i = 0; i < ids.length(); i++) {
                images.put(data.img(data.item(ids.getString(i)).getString("img")));
            }
            themes.put(new JSONObject().put("theme_id", theme.getString("theme_id"))
                    .put("theme_name", theme.getString("theme_name")).put("img_url", data.img(theme.getString("img")))
                    .put("description", theme.getString("description")).put("product_imgs", images));
        }
        return ok(new JSONObject().put("themes", themes));
    }

    /** The products of one theme, page by page (1-based). */
    private Object themeItems(Call call) throws Exception {
        JSONObject theme = data.find("themes", "theme_id", call.param("theme_id"));
        if (theme == null) {
            return fail(404, "no such theme");
        }
        int limit = Math.max(1, call.intParam("limit", 24));
        int start = (Math.max(1, call.intParam("page", 1)) - 1) * limit;
        JSONArray ids = theme.getJSONArray("items");
        JSONArray items = new JSONArray();
        for (int i = start; i < ids.length() && i < start + limit; i++) {
            JSONObject item = data.item(ids.getString(i));
            items.put(new JSONObject().put("app_id", item.getString("shop")).put("product_id", item.getString("id"))
                    .put("img_url", data.img(item.getString("img"))).put("title", item.getString("name"))
                    .put("description", theme.getString("description")).put("link_type", "1")
                    .put("outside_link", "http://item.shop.example/" + item.getString("id"))
                    .put("price", item.getString("pricemsrp"))
                    .put("preferencePrice", item.optString("preferencePrice", item.getString("price")))
                    .put("freeMail", item.has("preferencePrice")).put("tags", theme.getJSONArray("tags")));
        }
        return ok(new JSONObject().put("reqID", data.reqId()).put("themeItems", items)
                .put("theme", new JSONObject().put("theme_id", theme.getString("theme_id"))
                        .put("theme_name", theme.getString("theme_name")).put("show_style", theme.getInt("show_style"))));
    }

    private Object itemInfo(Call call) throws Exception {
        JSONObject item = data.item(call.param("id"));
        if (item == null) {
            return fail(404, "no such product");
        }
        String image = data.img(item.getString("img"));
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        JSONArray curve = new JSONArray()
                .put(new JSONObject().put("price", item.getString("pricemsrp")).put("time", "" + (now - 30 * day)))
                .put(new JSONObject().put("price", item.optString("preferencePrice", item.getString("price"))).put("time", "" + now));
        JSONObject info = new JSONObject().put("name", item.getString("name")).put("favorite", item.getInt("favorite"))
                .put("udcFavorite", item.getInt("favorite")).put("soldout", item.getInt("soldout"))
                .put("imageUrlForIphone", image).put("itemUrl", "http://item.shop.example/" + item.getString("id"))
                .put("buyButton", "去购买").put("imgRatio", Data.ratio(item.getString("img")))
                .put("price", item.getString("price")).put("openYxb", false).put("currentTime", now)
                .put("text_description", item.getString("name")).put("is_favorite", false)
                .put("is_direct_purchase", false).put("imgDescription", new JSONArray().put(image))
                .put("comments", comments(item, now))
                .put("priceCurve", new JSONObject().put("startDate", "" + (now - 30 * day)).put("endDate", "" + now)
                        .put("max", item.getString("pricemsrp")).put("min", item.getString("price")).put("curve", curve))
                .put("shop", data.shopJson(data.shop(item.getString("shop"))))
                .put("selfPreference", data.selfPreference(item))
                .put("awardOnOff", new JSONObject().put("isOpen", false).put("yyyIsOpen", false));
        return ok(info);
    }

    /** The item's comments of the data, each dated (yyyy-MM-dd) daysAgo days before now. */
    private static JSONArray comments(JSONObject item, long now) throws Exception {
        JSONArray comments = new JSONArray();
        JSONArray given = item.optJSONArray("comments");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject c = given.getJSONObject(i);
            comments.put(new JSONObject().put("username", c.getString("username")).put("content", c.getString("content"))
                    .put("time", String.format("%tF", now - c.getLong("daysAgo") * 24 * 3600 * 1000L)));
        }
        return comments;
    }
}
