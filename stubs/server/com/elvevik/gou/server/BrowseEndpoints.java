// Stand-in server's endpoints of the category, search, brand, daily-top and promotion screens; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

class BrowseEndpoints {

    private final Data data;

    private BrowseEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        BrowseEndpoints e = new BrowseEndpoints(server.data);
        server.endpoints.put("listSearchCategories.do", e::categories);
        server.endpoints.put("dailyTop.do", e::dailyTop);
        server.endpoints.put("categorySearch.do", e::search);
        server.endpoints.put("searchShop.do", e::searchShops);
        server.endpoints.put("listBrands.do", e::brands);
        server.endpoints.put("getBrandDetail.do", e::brandDetail);
        server.endpoints.put("queryPreferenceItems.do", e::preferenceItems);
        server.endpoints.put("jrbj/getItems.do", e::discountItems);
    }

    private JSONObject category(JSONObject category, String parentId) throws Exception {
        return new JSONObject().put("id", category.getString("id")).put("parent_id", parentId)
                .put("item_tag_name", category.getString("item_tag_name"))
                .put("item_tag_name_en", category.optString("item_tag_name_en", category.getString("id")))
                .put("img_url", data.img("category_" + category.getString("id") + "_120x120.png"));
    }

    /**
     * Without parent_id the top categories; with one, that category as the group of its children
     * (childCategories), none when it names no top category.
     */
    private Object categories(Call call) throws Exception {
        String parentId = call.param("parent_id");
        JSONArray result = new JSONArray();
        for (JSONObject top : data.list("categories")) {
            if (parentId.length() == 0) {
                result.put(category(top, "0"));
            } else if (top.getString("id").equals(parentId)) {
                JSONArray children = new JSONArray();
                JSONArray own = top.getJSONArray("children");
                for (int i = 0; i < own.length(); i++) {
                    children.put(category(own.getJSONObject(i), parentId));
                }
                result.put(category(top, "0").put("childCategories", children));
            }
        }
        return ok(result);
    }

    /**
     * The items of domainName (a category, top or second level; anything else means all) newer
     * than startDate and not newer than endDate, grouped by day, newest day first, each day's
     * items by favourites.
     */
    private Object dailyTop(Call call) throws Exception {
        long start = call.longParam("startDate", 0);
        long end = call.longParam("endDate", Long.MAX_VALUE);
        List<JSONObject> items = Data.newestFirst(data.itemsIn(call.param("domainName")));
        Map<String, List<JSONObject>> days = new LinkedHashMap<String, List<JSONObject>>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject item : items) {
            long time = item.getLong("timestamp");
            if (time > start && time <= end) {
                days.computeIfAbsent(day.format(new Date(time)), k -> new ArrayList<JSONObject>()).add(item);
            }
        }
        String reqId = data.reqId();
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> entry : days.entrySet()) {
            List<JSONObject> members = entry.getValue();
            long latest = members.get(0).getLong("timestamp");
            members.sort((a, b) -> Integer.compare(b.optInt("favorite"), a.optInt("favorite")));
            JSONArray products = new JSONArray();
            for (JSONObject item : members) {
                products.put(data.product(item, reqId));
            }
            groups.put(new JSONObject().put("date", entry.getKey()).put("latestUpdateTime", latest)
                    .put("updateTimeTip", new SimpleDateFormat("HH:mm").format(new Date(latest)) + "更新")
                    .put("items", products));
        }
        return ok(new JSONObject().put("reqID", reqId).put("datas", groups)
                .put("categories", new JSONObject().put("subCateories", data.categoryTabs())));
    }

    /** A product with its shop, as the search and promotion lists read it (shop_type is the platform's name). */
    private JSONObject productWithShop(JSONObject item, String reqId) throws Exception {
        JSONObject shop = data.shopJson(data.shop(item.getString("shop")));
        return data.product(item, reqId).put("shop", new JSONObject().put("shop_type", shop.getString("third_platform"))
                .put("platformLogo", shop.getString("platformLogo"))
                .put("third_platform_small_logo", shop.getString("third_platform_small_logo"))
                .put("shopService", shop.getString("shopService")).put("grade", shop.getInt("grade"))
                .put("isSelf", shop.getInt("isSelf")));
    }

    private static double price(JSONObject item) {
        return Double.parseDouble(item.optString("price", "0"));
    }

    /**
     * Items of categoryId (top or second level), else those whose name, brand, category or shop
     * contains each word of keyword (kept in the goods search history); none without either. Then the filters
     * shopType (platform names; 全部 means all), minPrice/maxPrice and taobao_category_id, then
     * sortType (default: newest, price, shopgrade, soldout: most favoured) in orderBy (asc/desc),
     * page by page. The filter offers the platforms and categories of the matches.
     */
    private Object search(Call call) throws Exception {
        String keyword = call.param("keyword").trim();
        String categoryId = call.param("categoryId");
        List<JSONObject> matches = new ArrayList<JSONObject>();
        if (categoryId.length() > 0) {
            matches = data.itemsOf(categoryId);
        } else if (keyword.length() > 0) {
            data.searched("goods", keyword);
            for (JSONObject item : data.list("items")) {
                String category = item.getString("category");
                String text = item.getString("name") + data.find("brands", "brand_id", item.getString("brand")).getString("brand_name")
                        + data.categoryName(category) + data.categoryName(data.topCategory(category))
                        + data.shop(item.getString("shop")).getString("entranceName");
                if (Arrays.stream(keyword.split("\\s+")).allMatch(text::contains)) {
                    matches.add(item);
                }
            }
        }
        List<String> platforms = call.params("shopType");
        String min = call.param("minPrice");
        String max = call.param("maxPrice");
        String taobaoCategory = call.param("taobao_category_id");
        Map<String, Integer> platformCounts = new TreeMap<String, Integer>();
        Map<String, Integer> categoryCounts = new TreeMap<String, Integer>();
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : matches) {
            String platform = data.shop(item.getString("shop")).getString("third_platform");
            platformCounts.merge(platform, 1, Integer::sum);
            categoryCounts.merge(item.getString("category"), 1, Integer::sum);
            if ((platforms.isEmpty() || platforms.contains("全部") || platforms.contains(platform))
                    && (min.length() == 0 || price(item) >= Double.parseDouble(min))
                    && (max.length() == 0 || price(item) <= Double.parseDouble(max))
                    && (taobaoCategory.length() == 0 || taobaoCategory.equals(item.getString("category")))) {
                items.add(item);
            }
        }
        String sort = call.param("sortType");
        Comparator<JSONObject> order = "price".equals(sort) ? Comparator.comparingDouble(BrowseEndpoints::price)
                : "shopgrade".equals(sort) ? Comparator.comparingInt(i -> data.shop(i.optString("shop")).optInt("shopGrade"))
                : "soldout".equals(sort) ? Comparator.comparingInt(i -> i.optInt("favorite"))
                : Comparator.comparingLong(i -> i.optLong("timestamp"));
        items.sort("asc".equals(call.param("orderBy")) ? order : order.reversed());
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (JSONObject item : Data.page(items, call.intParam("page", 1), call.intParam("limit", 50))) {
            result.put(productWithShop(item, reqId));
        }
        JSONArray shopTypes = new JSONArray().put(new JSONObject().put("shop_type", "全部").put("num", matches.size())
                .put("checked", platforms.isEmpty() || platforms.contains("全部")));
        for (Map.Entry<String, Integer> platform : platformCounts.entrySet()) {
            shopTypes.put(new JSONObject().put("shop_type", platform.getKey()).put("num", platform.getValue())
                    .put("checked", platforms.contains(platform.getKey())));
        }
        JSONArray categories = new JSONArray();
        for (Map.Entry<String, Integer> category : categoryCounts.entrySet()) {
            categories.put(new JSONObject().put("name", data.categoryName(category.getKey()))
                    .put("taobao_category_id", category.getKey()).put("num", category.getValue())
                    .put("checked", category.getKey().equals(taobaoCategory)));
        }
        return ok(new JSONObject().put("reqID", reqId).put("items", result)
                .put("filter", new JSONObject().put("shop_types", shopTypes).put("taobao_category_ids", categories)
                        .put("minPrice", min).put("maxPrice", max)));
    }

    /** Shops whose name, description or platform contains keyword (kept in the shop search history), page by page. */
    private Object searchShops(Call call) throws Exception {
        String keyword = call.param("keyword").trim();
        if (keyword.length() == 0) {
            return fail(400, "no keyword");
        }
        data.searched("shop", keyword);
        List<JSONObject> shops = new ArrayList<JSONObject>();
        for (JSONObject shop : data.list("shops")) {
            if ((shop.getString("entranceName") + shop.getString("description") + shop.getString("third_platform")).contains(keyword)) {
                shops.add(shop);
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject shop : Data.page(shops, call.intParam("page", 1), call.intParam("limit", 24))) {
            result.put(data.shopJson(shop).put("shop_type", shop.getString("third_platform")));
        }
        return ok(new JSONObject().put("shop", result));
    }

    private JSONObject brand(JSONObject brand) throws Exception {
        return new JSONObject().put("brand_id", brand.getString("brand_id")).put("brand_name", brand.getString("brand_name"))
                .put("imgurl", data.img(brand.getString("img")));
    }

    /**
     * The brands of the area: type 1 (new arrivals) groups them by the top categories their
     * items are in, any other type lists all in one group. Without a type, the types come too.
     */
    private Object brands(Call call) throws Exception {
        JSONArray groups = new JSONArray();
        if ("1".equals(call.param("type")) || call.param("type").length() == 0) {
            for (JSONObject top : data.list("categories")) {
                Set<String> ids = new TreeSet<String>();
                for (JSONObject item : data.itemsOf(top.getString("id"))) {
                    ids.add(item.getString("brand"));
                }
                JSONArray brands = new JSONArray();
                for (String id : ids) {
                    brands.put(brand(data.find("brands", "brand_id", id)));
                }
                groups.put(new JSONObject().put("group_id", top.getString("id")).put("group_name", top.getString("item_tag_name"))
                        .put("description", top.getString("item_tag_name") + "品牌").put("brands", brands)
                        .put("imgurl1", data.img("category_" + top.getString("id") + "_120x120.png")));
            }
        } else {
            JSONArray brands = new JSONArray();
            for (JSONObject brand : data.list("brands")) {
                brands.put(brand(brand));
            }
            groups.put(new JSONObject().put("group_id", "all").put("group_name", "全部品牌").put("brands", brands));
        }
        JSONObject result = new JSONObject().put("group", groups);
        if (call.param("type").length() == 0) {
            result.put("types", new JSONArray().put(new JSONObject().put("name", "品牌上新").put("type", 1))
                    .put(new JSONObject().put("name", "全部品牌").put("type", 2)));
        }
        return ok(result);
    }

    /** A brand (brand_id) with its shop and product counts and its items, newest first (order asc: oldest), page by page. */
    private Object brandDetail(Call call) throws Exception {
        JSONObject brand = data.find("brands", "brand_id", call.param("brand_id"));
        if (brand == null) {
            return fail(404, "no such brand");
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        Set<String> shops = new TreeSet<String>();
        for (JSONObject item : data.list("items")) {
            if (item.getString("brand").equals(brand.getString("brand_id"))) {
                items.add(item);
                shops.add(item.getString("shop"));
            }
        }
        Comparator<JSONObject> order = Comparator.comparingLong(i -> i.optLong("timestamp"));
        items.sort("asc".equals(call.param("order")) ? order : order.reversed());
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (JSONObject item : Data.page(items, call.intParam("page", 1), call.intParam("limit", 50))) {
            result.put(data.product(item, reqId).put("is_discount", item.has("preferencePrice"))
                    .put("price", item.optString("preferencePrice", item.getString("price"))));
        }
        return ok(new JSONObject().put("reqID", reqId).put("items", result)
                .put("brand_info", brand(brand).put("img_url", data.img(brand.getString("img")))
                        .put("description", brand.getString("description")).put("shop_num", shops.size())
                        .put("product_num", items.size()).put("min_discount", brand.getDouble("min_discount"))));
    }

    /**
     * Items with a preference price in domainName (a category; anything else means all) inside
     * minTimeStamp < timestamp < maxTimeStamp, newest first, at most limit; with the categories
     * and a notice of how many there are.
     */
    private Object preferenceItems(Call call) throws Exception {
        List<JSONObject> offers = new ArrayList<JSONObject>();
        for (JSONObject item : data.itemsIn(call.param("domainName"))) {
            if (item.has("preferencePrice")) {
                offers.add(item);
            }
        }
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (JSONObject item : Data.feedPage(offers, call)) {
            // started an hour ago (a negative start count), ends in three days; counted in seconds
            JSONObject product = productWithShop(item, reqId);
            product.getJSONObject("selfPreference").put("remainTime", 3 * 24 * 3600).put("remainStartTime", -3600);
            result.put(product);
        }
        JSONArray categories = data.categoryTabs();
        for (int i = 0; i < categories.length(); i++) {
            categories.getJSONObject(i).put("show_style", 0);
        }
        return ok(new JSONObject().put("reqID", reqId).put("items", result)
                .put("categories", new JSONObject().put("subCateories", categories))
                .put("notice", "今日特价" + result.length() + "件"));
    }

    /** The items of categoryId (anything else means all), most favoured first, pageSize a page, page counted from 0. */
    private Object discountItems(Call call) throws Exception {
        List<JSONObject> items = data.itemsIn(call.param("categoryId"));
        items.sort(Comparator.comparingInt((JSONObject i) -> i.optInt("favorite")).reversed());
        int page = call.intParam("page", 0) + 1;
        int size = call.intParam("pageSize", 50);
        JSONArray products = new JSONArray();
        for (JSONObject item : Data.page(items, page, size)) {
            products.put(new JSONObject().put("id", item.getString("id")).put("img", data.img(item.getString("img")))
                    .put("title", item.getString("name")).put("price", item.getString("pricemsrp"))
                    .put("price_discount", item.optString("preferencePrice", item.getString("price")))
                    .put("discount", item.getString("discount")).put("soldout", item.getInt("soldout")));
        }
        return ok(new JSONObject().put("products", products).put("hasMoreProducts", page * size < items.size()));
    }
}
