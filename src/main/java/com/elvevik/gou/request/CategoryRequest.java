/*
 * Fetches search categories, caches the raw result array under category_data in PreferenceStore,
 * and parses it into Category objects. buildTask reads the cache alone, without a network call,
 * through the same parser as parseResponse, so both paths give identical objects for identical
 * data.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.PreferenceStore;

public class CategoryRequest extends BaseRequest {
	public static class Category {
		public String imgUrl = null;
		public String itemTagName = null;
		public String id = null;
		public String parentId = null;
		public String itemTagNameEn = null;
	}

	public CategoryRequest(Context context) {
		super(context);
	}

	public CategoryRequest(Context context, Message msg) {
		super(context, msg);
	}

	/**
	 * All-or-nothing: bad JSON or any missing field logs and returns an empty list, never a
	 * partial one.
	 */
	public static ArrayList<Category> parseCategories(String data) {
		ArrayList<Category> list = new ArrayList<Category>();
		try {
			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); ++i) {
				JSONObject json = arr.getJSONObject(i);
				Category category = new Category();
				category.id = json.getString("id");
				category.parentId = json.getString("parent_id");
				category.itemTagName = json.getString("item_tag_name");
				category.itemTagNameEn = json.getString("item_tag_name_en");
				category.imgUrl = json.getString("img_url");
				list.add(category);
			}
		} catch (Exception ex) {
			log.error("parse category response error", ex);
			list.clear();
		}
		return list;
	}

	public static ArrayList<Category> buildTask() {
		// check category data from local firstly
		String jsonStr = PreferenceStore.getString(
				"category_data", "");
		ArrayList<Category> result = parseCategories(jsonStr);
		return result;
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "listSearchCategories.do";
	}

	@Override
	public Object parseResponse(Object response) throws Exception {
		JSONObject jobj = (JSONObject) response;
		JSONArray arr = jobj.getJSONArray("result");
		String newData = arr.toString();
		ArrayList<Category> categories = parseCategories(newData);
		// Since parseCategories returns every entry or none, a size mismatch means the parse
		// failed; throwing here keeps the bad payload out of the cache.
		if (categories.size() != arr.length()) {
			throw new Exception("parse category response error");
		}

		String cache = PreferenceStore.getString(
				"category_data", "");
		// The cache is rewritten only when the serialized array text differs from what is stored.
		if (!cache.equals(newData)) {
			PreferenceStore.putString("category_data", newData);
			log.debug("obtain category data success");
		} else {
			log.debug("obtain category data success，the data is same");
		}

		return categories;
	}
}
