/*
 * Describes one product tile in a grid, adding identity, name, favorite, stock and price fields to
 * the inherited layout fields, along with a ShopInfo and a Preference2. fromJson and toJson
 * convert it to and from a JSON string, nesting the shop and preference as JSON strings under
 * shopInfo and preferenceInfo. getDisplayPrice and hasDiscount compare originalPrice with the
 * preference price through PriceFormatter. Equality rests only on productId.
 */
package com.elvevik.gou.filter;

import android.text.TextUtils;

import com.elvevik.gou.helper.PriceFormatter;

import java.io.Serializable;

import org.json.JSONObject;

public class ProductItem extends ItemLayout implements Serializable {
	public String name; // 商品名称
	public String productId; // 商品id
    public int udcFavorite; // udc favorite count
	public int favorite;
	public String subAppName; // 属于哪个电商
	public boolean offLine = false;
	public int soldout;
    public String smallPhotoUrl;

	public String requestId = null; // 请求id
	/**
	 * shopInfo and preference start as empty objects, but fromJson can replace either with null
	 * when its nested string is empty.
	 */
	public ShopInfo shopInfo = new ShopInfo(); // 商店信息
	public Preference2 preference = new Preference2(); // 偏好信息
    public boolean tempFavorite = false;
    
    public boolean outOfStock; // 是否无货
    public String originalPrice; // 原始价格
    public String discount; // 折扣

    public int clickCount = 0;
    public long timestamp;

	public ProductItem() {
		
	}

	public static ProductItem fromJson(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		// p stays null if the text cannot be parsed as a JSON object, so such input returns null.
		// Once p is created, an exception on a later field stops parsing and the partly filled
		// item is returned.
		ProductItem p = null;
		try {
			JSONObject obj = new JSONObject(json);
			p = new ProductItem();
			// Each layout value is read only when present and not JSON null, so missing keys keep
			// the inherited defaults, such as imgRatio 1.
			if (!obj.isNull("width")) {
				p.width = obj.getInt("width");
			}
			if (!obj.isNull("height")) {
				p.height = obj.getInt("height");
			}
			if (!obj.isNull("x")) {
				p.x = obj.getInt("x");
			}
			if (!obj.isNull("y")) {
				p.y = obj.getInt("y");
			}
			if (!obj.isNull("row")) {
				p.row = obj.getInt("row");
			}
			// The column is read from the key colum, the same key toJson writes.
			if (!obj.isNull("colum")) {
				p.column = obj.getInt("colum");
			}
			if (!obj.isNull("imgRatio")) {
				p.setImgRatio(obj.getDouble("imgRatio"));
			}
			if (!obj.isNull("requestID")) {
				p.requestId = obj.getString("requestID");
			}
			if (!obj.isNull("productId")) {
				p.productId = obj.getString("productId");
			}
			if (!obj.isNull("subAppName")) {
				p.subAppName = obj.getString("subAppName");
			}
			if (!obj.isNull("isOffLine")) {
				p.offLine = obj.getBoolean("isOffLine");
			}
			if (!obj.isNull("photoUrl")) {
				p.photoUrl = obj.getString("photoUrl");
			}
            if (!obj.isNull("smallPhotoUrl")) {
                p.smallPhotoUrl = obj.getString("smallPhotoUrl");
            }
			if (!obj.isNull("name")) {
				p.name = obj.getString("name");
			}
			if (!obj.isNull("soldout")) {
				p.soldout = obj.getInt("soldout");
			}
			// The opt readers fall back instead of throwing: an empty string for discount, 0 for
			// the counts and timestamp, and false for tempFavStatus.
			p.discount = obj.optString("discount");
            p.favorite = obj.optInt("favorite");
            p.udcFavorite = obj.optInt("udcFavorite");
            p.tempFavorite = obj.optBoolean("tempFavStatus");
			p.timestamp = obj.optLong("timestamp");
			if (!obj.isNull("originalPrice")) {
				p.originalPrice = obj.getString("originalPrice");
			}
			if (!obj.isNull("shopInfo")) {
				p.shopInfo = ShopInfo.fromJson(obj.getString("shopInfo"));
			}
			if (!obj.isNull("preferenceInfo")) {
				p.preference = Preference2.fromJson(obj
						.getString("preferenceInfo"));
			}
		} catch (Exception e) {
		}
		return p;
	}

    public boolean equals(Object o) {
        if (!(o instanceof ProductItem))
            return false;

        // Returns true only for non-empty, equal productIds; an item without an id never equals
        // anything.
        if (!(TextUtils.isEmpty(this.productId) || TextUtils.isEmpty(((ProductItem) o).productId))) {
            return this.productId.equals(((ProductItem) o).productId);
        } else {
            return false;
        }
    }

	public String getDisplayPrice() {
		String displayPrice = originalPrice;

		if (preference != null && !TextUtils.isEmpty(preference.price)) {
			displayPrice = preference.price;
		}
		displayPrice = displayPrice.replaceAll("\uffe5", "");

		displayPrice = PriceFormatter.formatPriceString(displayPrice);
		if (!TextUtils.isEmpty(displayPrice) && !displayPrice.startsWith("\uffe5")) {
			displayPrice = "\uffe5" + displayPrice;
		}
		return displayPrice;
	}

	/**
	 * Returns true when a non-empty preference price formats differently from originalPrice, or
	 * when the item is out of stock. An exception during the check yields false.
	 */
	public boolean hasDiscount() {
        try {
            if (preference != null && !TextUtils.isEmpty(preference.price)) {
                String p1 = PriceFormatter.formatPriceString(originalPrice);
                String p2 = PriceFormatter.formatPriceString(preference.price);
                if (!p1.equals(p2)) {
                    return true;
                }
            }
            if (outOfStock) {
                return true;
            }
        } catch (Exception e) {

        }
		return false;
	}

    public String toJson() {
        // Writes the same keys fromJson reads, with shop and preference as nested JSON strings.
        // JSONObject.put drops null fields, and an error yields an empty string.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("width", getWidth());
            jsonObject.put("height", getHeight());
            jsonObject.put("x", getX());
            jsonObject.put("y", getY());
            jsonObject.put("row", getRow());
            jsonObject.put("colum", getColumn());
            jsonObject.put("imgRatio", getImgRatio());
            jsonObject.put("requestID", requestId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("productId", productId);
            jsonObject.put("subAppName", subAppName);
            jsonObject.put("isOffLine", offLine);
            jsonObject.put("photoUrl", photoUrl);
            jsonObject.put("smallPhotoUrl", smallPhotoUrl);
            jsonObject.put("name", name);
            jsonObject.put("soldout", soldout);
            jsonObject.put("favorite", favorite);
            jsonObject.put("udcFavorite", udcFavorite);
            jsonObject.put("originalPrice", originalPrice);
            jsonObject.put("tempFavStatus", tempFavorite);
            jsonObject.put("discount", discount);
			if (shopInfo != null)
				jsonObject.put("shopInfo", shopInfo.toJson());
			if (preference != null)
				jsonObject.put("preferenceInfo", preference.toJson());

            json = jsonObject.toString();
        } catch (Exception e) {

        }
        return json;
    }
}
