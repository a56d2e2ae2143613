/*
 * Requests guessed shops and converts the "result" array into a list of
 * GroupShopListRequest.GroupShopItem, one per element, with name, entrance, image, description,
 * grade, mall code, small logo and snapshot image URLs. Every key read is required, and any
 * exception propagates out of parseResponse instead of being caught here.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.MallHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessShopRequest extends BaseRequest {

    public GuessShopRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }
    
    @Override
    public Object parseResponse(Object result) throws Exception {
        List<GroupShopListRequest.GroupShopItem> itemList = new ArrayList<GroupShopListRequest.GroupShopItem>();

        JSONObject response = (JSONObject)result;
        JSONArray resultJson = response.getJSONArray("result");

        for (int i = 0; i < resultJson.length(); i++) {
            GroupShopListRequest.GroupShopItem item = new GroupShopListRequest.GroupShopItem();
            JSONObject itemObject = resultJson.getJSONObject(i);

            // appName is filled from the "id" key, not from a name key.
            item.appName = itemObject.getString("id");
            item.entranceName = itemObject.getString("entranceName");
            item.imgUrl = itemObject.getString("imgUrl");
            item.description = itemObject.getString("description");
            item.shopGrade = itemObject.getInt("shopgrade");
            // The textual "shop_type" is turned into a code by MallHelper.getMallCode.
            item.shopType = MallHelper.getMallCode(itemObject.getString("shop_type"));
            item.thirdPlatformLogo = itemObject.getString("third_platform_small_logo");

            // getJSONArray throws when "itemPics" is missing, so every shop element must carry it
            // or the whole response fails.
            JSONArray snapUrlsObject = itemObject.getJSONArray("itemPics");
            if(snapUrlsObject != null) {
                List<String> snapUrls = new ArrayList<String>();
                for(int j = 0; j < snapUrlsObject.length(); j++) {
                    String snapImgUrl = snapUrlsObject.getString(j);
                    snapUrls.add(snapImgUrl);
                }
                item.snapImgUrls = snapUrls;
            }

            itemList.add(item);
        }
        
        // An empty "result" array gives an empty list rather than null.
        return itemList;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost+"getGuessShopWithCluster.do";
    }

}
