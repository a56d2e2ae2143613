// Stand-in server's barcode lookup of the scanner screen: the product keyword of a scanned code.
package com.elvevik.gou.server;

import static com.elvevik.gou.server.StandInServer.fail;

import com.elvevik.gou.server.StandInServer.Call;

import org.json.JSONObject;

class BarcodeEndpoints {

    private final Data data;

    private BarcodeEndpoints(Data data) {
        this.data = data;
    }

    static void register(StandInServer server) {
        BarcodeEndpoints e = new BarcodeEndpoints(server.data);
        server.endpoints.put("barcode.do", e::keyword);
    }

    /**
     * {"keyword":"<brand> <name> <top category>"} of the item with that barcode, "" for an unknown
     * code; a token other than the MD5 of "barcode" + code + the app's salt is refused.
     */
    private Object keyword(Call call) throws Exception {
        String code = call.param("barcode");
        if (!call.param("token").equals(StandInServer.md5("barcode" + code + "YOUR_SALT"))) {
            return fail(403, "bad token");
        }
        JSONObject item = data.find("items", "barcode", code);
        String keyword = "";
        if (item != null) {
            keyword = data.find("brands", "brand_id", item.getString("brand")).getString("brand_name") + " "
                    + item.getString("name") + " "
                    + data.find("categories", "id", data.topCategory(item.getString("category"))).getString("item_tag_name");
        }
        return new JSONObject().put("keyword", keyword);
    }
}
