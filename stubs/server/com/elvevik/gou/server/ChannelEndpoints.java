// Stand-in server's endpoint of the channel picker.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.ok;

import com.elvevik.gou.server.StandInServer.Call;

import org.json.JSONArray;
import org.json.JSONObject;

class ChannelEndpoints {

    private final Data data;

    private ChannelEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        ChannelEndpoints e = new ChannelEndpoints(server.data);
        server.endpoints.put("listChannelCategories.do", e::channelCategories);
    }

    /** A group per top category, titled with its name, offering its subcategories as channels. */
    private Object channelCategories(Call call) throws Exception {
        JSONArray groups = new JSONArray();
        for (JSONObject category : data.list("categories")) {
            JSONArray items = new JSONArray();
            JSONArray children = category.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                String id = children.getJSONObject(i).getString("id");
                items.put(new JSONObject().put("hot_entry_id", id)
                        .put("hot_entry_name", children.getJSONObject(i).getString("item_tag_name"))
                        .put("imgurl", data.img("channel_" + id + "_120x120.png")));
            }
            groups.put(new JSONObject().put("title", category.getString("item_tag_name")).put("items", items));
        }
        return ok(groups);
    }
}
