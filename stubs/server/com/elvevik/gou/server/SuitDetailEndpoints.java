// Stand-in server's endpoint of a suit's detail (advertise/suite): its picture, text and parts with their products.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;
import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import org.json.JSONArray;
import org.json.JSONObject;

class SuitDetailEndpoints {

    private final Data data;

    private SuitDetailEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        SuitDetailEndpoints e = new SuitDetailEndpoints(server.data);
        server.endpoints.put("advertise/suite", e::suitDetail);
    }

    /** The suit whose suitID is suitid; each part shows its first product's picture. */
    private Object suitDetail(Call call) throws Exception {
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
                    .put("imgurl", products.getJSONObject(0).getString("url")).put("products", products));
        }
        return ok(new JSONObject().put("data", new JSONObject().put("suitid", suit.getString("suitID"))
                .put("description", suit.getString("description")).put("picUrl", data.img(suit.getString("img")))
                .put("items", items)));
    }
}
