/*
 * Fetches the search category tree and builds a list of ParentCategory objects from the "result"
 * array, each with its list of child SearchCategory objects; any missing field throws to the
 * caller.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCategoriesRequest extends BaseRequest{

    public static class ParentCategory{
        public String name = null;
        public String id = null;
        /**
         * Stays null when the parent has no childCategories, unlike an empty array, which gives an
         * empty list.
         */
        public ArrayList<SearchCategory> children;
    }
    
	public static class SearchCategory {
		public String name = null;
        public String imageUrl = null;
        public String id = null;
        public String parentId = null;
        public String description = null;
    }

	public SearchCategoriesRequest(Context context, Map<String, String> params, Message msg) {
		super(context, params, msg);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "listSearchCategories.do";
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
	    ArrayList<ParentCategory> categoryList = new ArrayList<ParentCategory>();
	    JSONArray parentArray = ((JSONObject) response).getJSONArray("result");
		for (int i = 0; i < parentArray.length(); i++) {
            JSONObject j = parentArray.getJSONObject(i);
            ParentCategory pparent = new ParentCategory();
            pparent.name = j.getString("item_tag_name");
            pparent.id = j.getString("id");
            // isNull is true both for an absent key and for a JSON null, so either case leaves
            // children null.
            if(!j.isNull("childCategories")){
                JSONArray childArray = j.getJSONArray("childCategories");
                ArrayList<SearchCategory> categories = new ArrayList<SearchCategory>();
    			for (int k = 0; k < childArray.length(); k++) {
    			    JSONObject child = childArray.getJSONObject(k);
    				SearchCategory category = new SearchCategory();
    				category.id = child.getString("id");
    				// parent_id is taken from the child's own data, not from the enclosing
    				// parent's id.
    				category.parentId = child.getString("parent_id");
    				category.name = child.getString("item_tag_name");
    				category.imageUrl = child.getString("img_url");
    				categories.add(category);
    			}
    			pparent.children = categories;
            }
            // Parents keep reply order, with or without children.
            categoryList.add(pparent);
        }
		return categoryList;
	}
}
