/*
 * Fetches every shop group and maps each element of the response to a ShopGroup. The response is
 * cast straight to a top-level JSONArray, not read from a "result" object. If an element lacks a
 * required field, the exception is logged and the groups parsed so far are returned, so callers
 * get a possibly partial list but never null.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class ShopGroupListRequest extends BaseRequest {

    /**
     * This request sends no parameter map.
     */
    public ShopGroupListRequest(Context context, Message callback) {
        super(context, callback);
    }

    @Override
    public Object parseResponse(Object response) {
        ArrayList<ShopGroup> group = new ArrayList<ShopGroup>();
        try {
            // If the response is not a JSONArray, the cast throws ClassCastException, which is
            // caught below and gives an empty list.
            JSONArray json = (JSONArray) response;

            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                ShopGroup g = new ShopGroup();
                g.groupId = j.getString("groupId");
                g.groupName = j.getString("groupName");
                g.description = j.getString("description");
                g.imgUrl = j.getString("imgUrl");
                // groupType is optional and stays 0 when absent.
                if (j.has("groupType")) {
                    g.groupType = j.getInt("groupType");
                }
                group.add(g);
            }
            // This line is reached only when every element parsed, so the logged size is the full
            // count.
            log.debug("obtain shop group success," + "size：" + group.size());
        } catch (Exception e) {
            log.error("error:", e);
        }
        return group;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "listAllGroupCombines.do";
    }

    public static class ShopGroup {
        public String groupId = null;
        public String groupName = null;
        public String description = null;
        public String imgUrl = null;
        public int groupType = 0;
    }
}
