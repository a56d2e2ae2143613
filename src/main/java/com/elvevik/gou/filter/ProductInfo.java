/*
 * Models a product for display: name, price strings, promotion, stock flags, image URLs, a detail
 * record and a price history for charting. getDisplayPrice prefers a promotion's price over
 * oldPrice. getImageUrls gathers the main photo followed by each item's photo, and toString gives
 * a short JSON summary. PriceHistory derives a chart axis from minPrice and maxPrice, plus four
 * monthly date labels ending at endTime.
 */
package com.elvevik.gou.filter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProductInfo {
	private String name;
	private ArrayList<Attribute> attributes;
	private String description;
	private String oldPrice;
	private ArrayList<ProductItem> items;
	private Promotion promotion;
	private boolean inStock;
	private boolean visible;
	private int stock;
	private long updateTime;
	private String photoUrl;
	public ProductDetail detail;
	public String productId;	
	public PriceHistory priceHistory;
	public String subtitle;
	public int quantity;
	public String category;
	public boolean available;
	public String source;
	public String requestId; // request id of the list the item was opened from
	/** Server switches of the buy award (awardOnOff isOpen, yyyIsOpen). */
	public boolean awardOpen;
	public boolean yyyAwardOpen;
	public boolean directPurchase;

	public static class PriceHistory implements Serializable {
		public String currency = "";
		public List<PricePoint> points;
		public float minPrice;
		public float maxPrice;
		public long startTime;
		public long endTime;
		
		public static class PricePoint implements Serializable {
			public PricePoint(float v, long l) {
				price = v;
				time = l;
			}
			public float price;
			public long time;
		}
		
		/**
		 * Formats as month/day in the CHINA locale with the default time zone, building a new
		 * formatter on each call.
		 */
		public String formatDate(long time) {
			Date date = new Date(time);
			SimpleDateFormat format = new SimpleDateFormat("MM/dd",
					Locale.CHINA);
			return format.format(date);
		}

		/**
		 * Centers the axis on the ceiling of the midpoint and extends it by the price spread plus
		 * one each way; min 10 and max 20 give mid 15 and an axis of 4 to 26. If the lower end
		 * drops below zero, it is clamped to 0 and the top becomes twice the mid. For example, min
		 * 2 and max 20 give mid 11 and a lower end of -8, so the result is 0, 11, 22.
		 */
		public float[] getChartRange() {
			float mid = (int) Math.ceil(((minPrice + maxPrice) / 2));
			float min = mid - (maxPrice - minPrice) - 1;
			float max = mid + (maxPrice - minPrice) + 1;
			if (min < 0) {
				min = 0;
				max = mid * 2;
			}
			return new float[]{min, mid, max};
		}

		/**
		 * Rounds the lower bound and mid up and the upper bound down, keeping the integer axis
		 * inside the float range.
		 */
		public int[] getChartRangeRounded() {
			float[] range = getChartRange();
			int[] r = new int[range.length];
			r[0] = (int) Math.ceil(range[0]);
			r[1] = (int) Math.ceil(range[1]);
			r[2] = (int) Math.floor(range[2]);
			return r;
		}

		public String[] getDateLabels() {
			String[] dateLabels = new String[4];
			for (int i = 0; i < dateLabels.length; i++) {
				// Steps back from endTime in 30-day blocks, oldest first, so index 3 is endTime
				// and index 0 is 90 days earlier. The long literals make the product long
				// arithmetic so it cannot overflow int.
				long t = endTime - (dateLabels.length - 1 - i) * 3600l * 24l * 30l * 1000l;
				dateLabels[i] = formatDate(t);
			}
			return dateLabels;
		}
	}

	public static class ProductDetail {
		public String name;
		public String imageUrl;
		public String sku;
		public String unit;
		public String barcode;
		public String code;
		public int status;
		public String brand;
		public String origin;
		public String grade;
		public String size;
		public String color;
		public String style;
		public String composition;
		public int level;
		public String notice;
		public boolean onSale;
		
		public boolean isPurchasable() {
			// Returns true for status 1 or 2, and also whenever onSale is false, whatever the
			// status.
			return (status == 1 || status == 2 || !onSale);
		}
		public List<ProductAttribute> attributes = null;
	}

	/**
	 * Starts with type 0, inactive, no price and expireTime -1.
	 */
	public static class Promotion {
		public int type = 0;
		public boolean active = false;
		public String price = null;
		public long expireTime = -1;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	private int rank;

	private long timestamp = 0;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean selected = false;
	public String tag = "";
	public boolean featured = false;
	public boolean highlighted = false;

	public void setDetail(ProductDetail detail) {
		this.detail = detail;
	}

	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAttributes(ArrayList<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setItems(ArrayList<ProductItem> items) {
		this.items = items;
	}

	public void setInStock(boolean inStock) {
		this.inStock = inStock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	/**
	 * Returns the promotion's price whenever a promotion object is set, even if that price is null
	 * or active is false; otherwise it returns oldPrice.
	 */
	public String getDisplayPrice() {
		String displayPrice = oldPrice;
		if (promotion != null) {
			displayPrice = promotion.price;
		}
		return displayPrice;
	}

	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	public ArrayList<ProductItem> getItems() {
		return items;
	}

	/**
	 * The main photoUrl always comes first, even when null. Item photo URLs follow in list order,
	 * and a null items list yields just the main one.
	 */
	public ArrayList<String> getImageUrls() {
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photoUrl);
		List<ProductItem> items = getItems();
		if (items == null) {
			return photos;
		}
		for (int i = 0; i < items.size(); i++) {
			ProductItem item = items.get(i);
			photos.add(item.photoUrl);
		}
		return photos;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	public boolean isInStock() {
		return inStock;
	}

	public int getStock() {
		return stock;
	}

	public ProductDetail getDetail() {
		return detail;
	}

	/**
	 * Unlike Attribute, value and id default to "0" rather than an empty string.
	 */
	public static class ProductAttribute {
		public String name = "";
		public String value = "0";
		public String id = "0";

		public ProductAttribute() {
		}
	}

    @Override
    public String toString() {
        // Builds a compact JSON of id, name, photo and old price, adding promotion_price only when
        // a promotion exists. Null values are omitted by JSONObject.put, and on a JSON error an
        // empty string is returned.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productID", productId);
            jsonObject.put("name", name);
            jsonObject.put("photoUrl", photoUrl);
            jsonObject.put("oldprice", oldPrice);
            if (promotion != null)
                jsonObject.put("promotion_price", promotion.price);
            json = jsonObject.toString();
        } catch (Exception e) {

        }
        return json;
    }
}
