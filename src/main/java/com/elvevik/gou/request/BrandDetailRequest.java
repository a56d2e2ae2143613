/*
 * Turns the brand detail response into a BrandDetail holding the brand's header data and its
 * product list. The brand_info object and items array are required, so a missing one throws out of
 * parseResponse; other fields fall back to defaults. The result's reqID is copied onto every
 * product so each item carries the request it came from.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.Preference2;
import com.elvevik.gou.filter.ProductItem;

public class BrandDetailRequest extends BaseRequest {
	/**
	 * Result of parseResponse; the header reuses BrandListRequest.BrandInfo and items keep
	 * response order.
	 */
	public static class BrandDetail{
		public BrandListRequest.BrandInfo brandInfo;
		public List<ProductItem> items;
	}
	
    public BrandDetailRequest(Context context, Map<String, String> args, Message msg){
        super(context, args, msg);
    }

    @SuppressWarnings("unchecked")
	@Override
    public Object parseResponse(Object response) throws Exception{
    	BrandDetail detail = new BrandDetail();
        JSONObject resp = (JSONObject) response;
        JSONObject result = resp.getJSONObject("result");
        
        //parse brand info
        JSONObject brandJson = result.getJSONObject("brand_info");
        BrandListRequest.BrandInfo brande_info = new BrandListRequest.BrandInfo();
        brande_info.brandId = brandJson.optString("brand_id");
        brande_info.brandName = brandJson.optString("brand_name");
        brande_info.imgUrl = brandJson.optString("img_url");
        brande_info.description = brandJson.optString("description");
        brande_info.shopNum = brandJson.optInt("shop_num", 0);
        brande_info.productNum = brandJson.optInt("product_num", 0);
        // min_discount becomes 0 when absent or not a number.
        brande_info.minDiscount = (float)brandJson.optDouble("min_discount", 0);
        detail.brandInfo = brande_info;
        
        String reqId = result.optString("reqID");
        
        
        //parse product item list
        List<ProductItem> items = new ArrayList<ProductItem>();
    	JSONArray list = result.getJSONArray("items");
        for (int i=0; i<list.length(); ++i){
            JSONObject item = list.getJSONObject(i);
            ProductItem product = new ProductItem();
            product.productId = item.optString("id");
            product.name = item.optString("name");
            product.photoUrl = item.optString("imageUrlForIphone");
            // imgRatio defaults to 1 when missing or not a number.
            product.imgRatio = (float)item.optDouble("imgRatio", 1);
            product.originalPrice = item.optString("pricemsrp");
            // outOfStock is taken from is_discount; when true, a Preference2 holding the item's
            // price is attached, otherwise preference stays unset.
            product.outOfStock = item.optBoolean("is_discount");
            product.discount = item.optString("discount");
            if (product.outOfStock){
                Preference2 pref = new Preference2();
                pref.price = item.optString("price");
                product.preference = pref;
            }
            product.requestId = reqId;
            items.add(product);
        }
        detail.items = items;
        return detail;     
    }
  
    @Override
    protected String getUrl(){
        return ServerUrls.apiHost + "getBrandDetail.do";
    }

}
