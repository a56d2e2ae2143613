// Stand-in server's endpoints of the guess, style-album and dynamic-cluster screens and the cluster item grids; one method each.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A cluster is a category of the data: a top one gathers shops, a second-level one items. */
class DiscoverEndpoints {

    private final Data data;

    private DiscoverEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        DiscoverEndpoints e = new DiscoverEndpoints(server.data);
        server.endpoints.put("getAllClusterStyle.do", e::clusterStyles);
        server.endpoints.put("getMyStreetProducts.do", e::streetProducts);
        server.endpoints.put("getDynClusterItem.do", e::dynClusterItems);
        server.endpoints.put("guessFind.do", e::guessFind);
        server.endpoints.put("getGuessWithCluster.do", e::guessClusters);
        server.endpoints.put("getGuessWithItems.do", e::guessItems);
    }

    /** The second-level categories, under a top one when id names one, else all. */
    private List<JSONObject> itemClusters(String id) throws Exception {
        List<JSONObject> clusters = new ArrayList<JSONObject>();
        for (JSONObject top : data.list("categories")) {
            JSONArray children = top.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                if (data.find("categories", "id", id) == null || top.getString("id").equals(id)) {
                    clusters.add(children.getJSONObject(i));
                }
            }
        }
        return clusters;
    }

    /** Every category as a style album: top ones of type shop, second-level ones of type item; page by page. */
    private Object clusterStyles(Call call) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject cluster : itemClusters("")) {
            all.add(new JSONObject().put("id", cluster.getString("id")).put("cluster_type", "item"));
        }
        for (JSONObject top : data.list("categories")) {
            all.add(new JSONObject().put("id", top.getString("id")).put("cluster_type", "shop"));
        }
        JSONArray clusters = new JSONArray();
        for (JSONObject cluster : Data.page(all, call.intParam("page", 1), call.intParam("limit", 50))) {
            String id = cluster.getString("id");
            clusters.put(cluster.put("name", data.categoryName(id)).put("background_imgs", data.images(data.itemsOf(id), 3)));
        }
        return ok(new JSONObject().put("clusters", clusters));
    }

    /** Items of domainName (a category; else all) inside minTimeStamp < timestamp < maxTimeStamp, newest first, at most limit. */
    private Object streetProducts(Call call) throws Exception {
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (JSONObject item : Data.feedPage(data.itemsIn(call.param("domainName")), call)) {
            result.put(data.product(item, reqId));
        }
        return ok(new JSONObject().put("reqID", reqId).put("algorithm", 1).put("items", result));
    }

    /** The items of the cluster id, newest first, from start, at most limit, each with its 1-based position. */
    private Object clusterItems(Call call, String id) throws Exception {
        List<JSONObject> items = Data.newestFirst(data.itemsOf(id));
        int start = Math.max(0, call.intParam("start", 0));
        int limit = call.intParam("limit", 50);
        String reqId = data.reqId();
        JSONArray result = new JSONArray();
        for (int i = start; i < items.size() && i < start + limit; i++) {
            result.put(data.product(items.get(i), reqId).put("position", i + 1));
        }
        return ok(new JSONObject().put("reqID", reqId).put("items", result));
    }

    /** The items of the cluster cluster_id, else of the category named name. */
    private Object dynClusterItems(Call call) throws Exception {
        String id = call.param("cluster_id");
        if (id.length() == 0) {
            for (JSONObject cluster : itemClusters("")) {
                if (cluster.getString("item_tag_name").equals(call.param("name"))) {
                    id = cluster.getString("id");
                }
            }
        }
        return clusterItems(call, id);
    }

    /** The items of the cluster id. */
    private Object guessItems(Call call) throws Exception {
        return clusterItems(call, call.param("id"));
    }

    /** The cluster of the item id: its category, of type cluster (style for a top one); the most favoured item's without one. */
    private Object guessFind(Call call) throws Exception {
        JSONObject item = data.item(call.param("id"));
        if (item == null) {
            item = data.list("items").stream().max(Comparator.comparingInt(i -> i.optInt("favorite"))).get();
        }
        String category = item.getString("category");
        return ok(new JSONObject().put("id", category).put("name", data.categoryName(category))
                .put("type", data.topCategory(category).equals(category) ? "style" : "cluster")
                .put("imgurl", data.img(item.getString("img"))).put("prefix", "猜你喜欢"));
    }

    /** The item clusters under the top category id (all without one) from start, at most limit, per_num images each. */
    private Object guessClusters(Call call) throws Exception {
        List<JSONObject> clusters = itemClusters(call.param("id"));
        int start = Math.max(0, call.intParam("start", 0));
        int limit = call.intParam("limit", 5);
        JSONArray items = new JSONArray();
        for (int i = start; i < clusters.size() && i < start + limit; i++) {
            String id = clusters.get(i).getString("id");
            items.put(new JSONObject().put("id", id).put("name", data.categoryName(id)).put("position", i + 1)
                    .put("images", data.images(data.itemsOf(id), call.intParam("per_num", 3))));
        }
        return ok(new JSONObject().put("items", items));
    }
}
