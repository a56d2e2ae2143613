/*
 * Fetches theme listings and maps result.themes into Theme objects, each with its product image
 * URLs copied into an array.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeListRequest extends BaseRequest{

	public static class Theme{
		public String themeId;
		public String imageUrl;
		public String name;
		public String description;
		/**
		 * Same length and order as the reply's product_imgs; empty when that array is empty.
		 */
		public String[] productImages;
	}
	public ThemeListRequest(Context context, Map<String, String> params,
			Message msg) {
		super(context, params, msg);
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost + "listThemes.do";
	}

	@Override
	public Object parseResponse(Object response) {
		List<Theme> themes = new ArrayList<Theme>();
		try {
			JSONObject jsonObject =  (JSONObject) response;
			JSONArray themesArray = jsonObject.getJSONObject("result").getJSONArray("themes");
			Theme theme;
			for (int i = 0; i < themesArray.length(); i++) {
				JSONObject themeJsonObject = themesArray.getJSONObject(i);
				theme = new Theme();
				theme.themeId = themeJsonObject.getString("theme_id");
				theme.imageUrl = themeJsonObject.getString("img_url");
				theme.name = themeJsonObject.getString("theme_name");
				theme.description = themeJsonObject.getString("description");
				// A missing field throws to the catch below, so the reply yields only the themes
				// parsed before it.
				JSONArray productArray = themeJsonObject.getJSONArray("product_imgs");
				String[] imagesArray = new String[productArray.length()];
				for (int j = 0; j < imagesArray.length; j++) {
                    imagesArray[j] = productArray.getString(j);
                }
				theme.productImages = imagesArray;
				themes.add(theme);
			}
		} catch (Exception e) {
		    // The error is only logged and the partial list is returned instead of propagating; a
		    // bad third theme leaves a two-item list, and a response that is not a JSONObject
		    // leaves it empty.
		    log.error("parse theme list error", e);
		}
		return themes;
	}

}
