/*
 * Fetches shops similar to a given one and maps each entry of result.shopItems into a
 * GroupShopItem, keeping reply order; any missing field throws out of parseResponse to the caller.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.request.GroupShopListRequest.GroupShopItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendSimilarShopRequest extends BaseRequest {
    public RecommendSimilarShopRequest(Context context, Map<String, String> params, Message msg) {
        super(context, params, msg);
    }

    @Override
    public Object parseResponse(Object response) throws Exception {
        // An empty shopItems array yields an empty list.
        List<GroupShopItem> items = new ArrayList<GroupShopItem>();
        JSONObject json = (JSONObject) response;
        JSONArray array = json.getJSONObject("result").getJSONArray("shopItems");
        for(int i=0;i<array.length();i++){
            GroupShopItem item = new GroupShopItem();
            JSONObject itemJson = array.getJSONObject(i);
            // The shop's app_id is stored in appName.
            item.appName = itemJson.getString("app_id");
            item.entranceName = itemJson.getString("entrance_name");
            item.imgUrl = itemJson.getString("imgurl");
            item.shopGrade= itemJson.getInt("shop_grade");
            // The shop_type text becomes a mall code via MallHelper.
            item.shopType = MallHelper.getMallCode(itemJson.getString("shop_type"));
            item.thirdPlatformLogo = itemJson.getString("third_platform_small_logo");
            // A missing item_pics array makes getJSONArray throw, failing the whole reply;
            // otherwise each picture URL is copied into snapImgUrls in order.
            JSONArray item_pics = itemJson.getJSONArray("item_pics");
            if(item_pics != null){
                List<String> snapImgUrls = new ArrayList<String>();
                for(int j=0;j<item_pics.length();j++){
                    snapImgUrls.add(item_pics.getString(j));
                }
                item.snapImgUrls = snapImgUrls;
            }
            items.add(item);
        }
        return items;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "recomSimilarShop.do";
    }
}
