/*
 * Parses the similar-products list into SimilarProduct objects in response order. id, price, the
 * shop object and its shop_type are required and throw when missing, failing the whole parse; the
 * other fields fall back to empty strings or -1.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class SimilarProductRequest extends BaseRequest {
    public static class SimilarProduct implements Serializable {
        public String id;
        public String image;
        public String url;
        public String price;
        public int soldOut;
        public String reqId;
        public String shopType;
        public String thirdPlatformLogo;
        public int shopGrade;
    }

    public SimilarProductRequest(Context context, Map<String, String> args, Message msg){
        super(context, args, msg);
    }
            

    @Override
    public Object parseResponse(Object response) throws Exception{
        List<SimilarProduct> products = new ArrayList<SimilarProduct>();

        JSONObject json = (JSONObject)response;
        JSONArray items = json.getJSONObject("result").getJSONArray("items");
        for (int i=0; i<items.length(); ++i){
            JSONObject item = items.getJSONObject(i);
            SimilarProduct product = new SimilarProduct();
            product.id     = item.getString("id");
            product.price  = item.getString("price");
            product.image  = item.optString("image");
            product.url    = item.optString("url");
            // soldOut and shopGrade become -1 when the key is absent or not a number, so a missing
            // value differs from 0.
            product.soldOut = item.optInt("soldout", -1);
            // reqID is read per item here, unlike BrandDetailRequest, which takes it once from the
            // result.
            product.reqId = item.optString("reqID");
            
            JSONObject shopJson = item.getJSONObject("shop");
            product.shopType = shopJson.getString("shop_type");
            product.thirdPlatformLogo = shopJson.optString("third_platform_small_logo");
            product.shopGrade = shopJson.optInt("shopGrade", -1);
            
            products.add(product);
        }

        return products;     
    }

    @Override
    protected String getUrl(){
        return ServerUrls.apiHost + "similarProduct.do";
    }
}
