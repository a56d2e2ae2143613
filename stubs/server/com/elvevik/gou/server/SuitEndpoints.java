// Stand-in server's endpoints of the suit (outfit) list and a suit's items, on the suit hosts the app names.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SuitEndpoints {

    private final Data data;

    private SuitEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        SuitEndpoints e = new SuitEndpoints(server.data);
        server.endpoints.put("advertise/transfer", e::suits);
        server.endpoints.put("advertise/suite", e::suit);
    }

    /** Suits whose id is below maxts (the app pages by the smallest id it got), highest first, at most size. */
    private Object suits(Call call) throws Exception {
        long max = call.longParam("maxts", Long.MAX_VALUE);
        int size = call.intParam("size", 50);
        List<JSONObject> suits = new ArrayList<JSONObject>(data.list("suits"));
        suits.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray list = new JSONArray();
        for (JSONObject suit : suits) {
            if (suit.getLong("id") < max && list.length() < size) {
                // baseInfo is JSON text inside a string, as the parser reads it
                String baseInfo = new JSONObject().put("imgRadio", Data.ratio(suit.getString("img")))
                        .put("picUrl", data.img(suit.getString("img"))).put("snapUrl", data.img(suit.getString("img")))
                        .put("description", suit.getString("description")).toString();
                list.put(new JSONObject().put("id", suit.getLong("id")).put("suitID", suit.getString("suitID"))
                        .put("updateTime", suit.getLong("updateTime")).put("baseInfo", baseInfo));
            }
        }
        return ok(new JSONObject().put("list", list));
    }

    /** One suit (suitid) with its parts, each part's products. */
    private Object suit(Call call) throws Exception {
        JSONObject suit = data.find("suits", "suitID", call.param("suitid"));
        if (suit == null) {
            return fail(404, "no such suit");
        }
        JSONArray items = new JSONArray();
        JSONArray parts = suit.getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++) {
            JSONArray ids = parts.getJSONObject(i).getJSONArray("products");
            JSONArray products = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                JSONObject item = data.item(ids.getString(j));
                products.put(new JSONObject().put("productID", item.getString("id"))
                        .put("url", data.img(item.getString("img"))).put("price", item.getString("price")));
            }
            items.put(new JSONObject().put("tag", parts.getJSONObject(i).getString("tag"))
                    .put("imgurl", data.img(data.item(ids.getString(0)).getString("img"))).put("products", products));
        }
        return ok(new JSONObject().put("data", new JSONObject().put("suitid", suit.getString("suitID"))
                .put("picUrl", data.img(suit.getString("img"))).put("description", suit.getString("description"))
                .put("items", items)));
    }
}
