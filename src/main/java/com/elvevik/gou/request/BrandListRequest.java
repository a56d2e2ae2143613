/*
 * Parses the brand listing response into a BrandGroupList: groups of brands from the required
 * group array and, when present, brand types. Brands here get only id, name and image url;
 * BrandInfo's other fields keep their defaults, and BrandDetailRequest is the one that fills them.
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

public class BrandListRequest extends BaseRequest {
	/**
	 * BrandType, BrandInfo and BrandGroup are Serializable so they can be passed whole through
	 * Java serialization; BrandGroup's list is an ArrayList, which is serializable too.
	 */
	public static class BrandType implements Serializable{
		public String name;
		public int type;
	}
    public static class BrandInfo implements Serializable{
        public String brandId;
        public String brandName;
        public String imgUrl;
        public String description;
        public int shopNum;
        public int productNum;
        public float minDiscount;
    }
    
    public static class BrandGroup implements Serializable{
        public String groupId;
       public String groupName;
        public String description;
        public String imgUrl1;
        public List<BrandInfo> brands;
    }
    
    /**
     * Not Serializable; groups stays null when the group array is empty, and types stays null when
     * the types key is absent.
     */
    public static class BrandGroupList {
		public List<BrandGroup> groups;
		public List<BrandType> types;
	}
    
    public BrandListRequest(Context context, Map<String, String> args, Message msg){
        super(context, args, msg);
    }

    @Override
    public Object parseResponse(Object response) throws Exception{
    	BrandGroupList brandlist = new BrandGroupList();
        JSONObject resp = (JSONObject) response;
        JSONObject result = resp.getJSONObject("result");
        JSONArray array = result.getJSONArray("group");
        // getJSONArray throws when group is missing, failing the whole parse; an empty array
        // leaves groups null.
        int count = array != null ? array.length() : 0;

        if (count > 0){
            List<BrandGroup> groups = new ArrayList<BrandGroup>(count);
            JSONObject json, json2;
            BrandGroup group;
            BrandInfo brand;
            for (int i=0; i<count; ++i){
                json = array.getJSONObject(i);
                group = new BrandGroup();
                group.groupId = json.optString("group_id");
                group.groupName = json.optString("group_name");
                group.description = json.optString("description");
                group.imgUrl1 = json.optString("imgurl1");
                // Each group needs a brands array; an empty one yields an empty, non-null list.
                JSONArray arr = json.getJSONArray("brands");
                int total = arr != null ? arr.length() : 0;
                List<BrandInfo> brands = new ArrayList<BrandInfo>(total);
                if (total > 0){
                    for (int j=0; j<total; ++j){
                        json2 = arr.getJSONObject(j);
                        brand = new BrandInfo();
                        brand.brandId = json2.optString("brand_id");
                        brand.brandName = json2.optString("brand_name");
                        brand.imgUrl = json2.optString("imgurl");
                        brands.add(brand);
                    }
                }
                group.brands = brands;
                groups.add(group);
            }
            brandlist.groups = groups;
        }
        //解析品牌分类
        if(result.has("types")){
        	List<BrandType> brandtypelist = new ArrayList<BrandType>();
        	array = result.getJSONArray("types");
	        for(int i = 0; i < array.length(); i ++){
	        	JSONObject item = array.getJSONObject(i);
	        	BrandType brandtype = new BrandType();
	        	// Type entries use strict getters, so a missing name or a non-integer type throws
	        	// and fails the whole parse.
	        	brandtype.name = item.getString("name");
	        	brandtype.type = item.getInt("type");
	        	brandtypelist.add(brandtype);
	        }
	        brandlist.types = brandtypelist;
        }
        return brandlist;     
    }

    @Override
    protected String getUrl(){
        return ServerUrls.apiHost + "listBrands.do";
    }

}
