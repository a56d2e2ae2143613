// Stand-in server's endpoints of the category, search, brand, daily-top and promotion screens; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        String domain = call.param("domainName");
        boolean known = data.find("categories", "id", domain) != null || !data.topCategory(domain).equals(domain);
        List<JSONObject> items = new ArrayList<JSONObject>(data.list("items"));
        items.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        Map<String, List<JSONObject>> days = new LinkedHashMap<String, List<JSONObject>>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject item : items) {
            long time = item.getLong("timestamp");
            String category = item.getString("category");
            if (time > start && time <= end
                    && (!known || category.equals(domain) || data.topCategory(category).equals(domain))) {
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
        JSONArray categories = new JSONArray();
        for (JSONObject category : data.list("categories")) {
            categories.put(new JSONObject().put("combine_app_id", category.getString("id"))
                    .put("original_app_name", category.getString("item_tag_name")));
        }
        return ok(new JSONObject().put("reqID", reqId).put("datas", groups)
                .put("categories", new JSONObject().put("subCateories", categories)));
    }
}
