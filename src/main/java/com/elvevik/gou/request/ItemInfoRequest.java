/*
 * Fetches product details from getItemInfo_v2.do and parses the "result" object into a ProductInfo
 * through a chain of section parsers. Afterwards it stores the product in the content provider and
 * fills a missing sub_app_name for the collected item. parseItem runs the parsers in a fixed
 * order, and an exception in any of them stops the rest and makes parseResponse return null. The
 * "id" request parameter links the response to local rows; without it nothing is saved or updated.
 */
package com.elvevik.gou.request;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.Attribute;
import com.elvevik.gou.filter.ProductInfo;
import com.elvevik.gou.filter.ProductInfo.PriceHistory;
import com.elvevik.gou.filter.ProductInfo.PriceHistory.PricePoint;
import com.elvevik.gou.filter.ProductInfo.ProductAttribute;
import com.elvevik.gou.filter.ProductInfo.ProductDetail;
import com.elvevik.gou.filter.ProductInfo.Promotion;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.provider.FenvolinContract.BabyCollectionColumns;
import com.elvevik.gou.provider.FenvolinContract.ImportTaobaoColumns;
import com.elvevik.gou.provider.FenvolinContract.TaobaoFavColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoRequest extends BaseRequest {

	public ItemInfoRequest(Context context, Map<String, String> params, Message message) {
		super(context, params, message);
	}

	/**
	 * Steps run in order: parse, set the price-history currency, save, then update the sub app
	 * name. A null response fails inside parseItem and yields null.
	 */
	@Override
	public Object parseResponse(Object result) {
		ProductInfo itemInfo = new ProductInfo();
		if (!parseItem(context, itemInfo, (JSONObject) result)) {
			return null;
		}
		// The currency string takes the promotion price when a promotion was parsed, else the old
		// price: a promotion price of "9.90" gives "9.90".
		if(itemInfo.priceHistory != null){
            if(itemInfo.getPromotion() != null){
                itemInfo.priceHistory.currency = ""+itemInfo.getPromotion().price;
            }else{
                itemInfo.priceHistory.currency = ""+itemInfo.getOldPrice();
            }
		}
		// Besides storing the item, saveToProvider sets itemInfo.productId from the "id"
		// parameter, so the returned object carries it.
		saveToProvider(itemInfo);
		updateSubAppName(itemInfo);
		return itemInfo;
	}
	
	/**
	 * Fills sub_app_name only when a collected row for this id exists and its value is empty, so a
	 * stored name is never overwritten; the shop detail's name is used, or null when no shop
	 * section was parsed.
	 */
	private void updateSubAppName(ProductInfo itemInfo){
		if(itemInfo == null || params == null || !params.containsKey("id")){
			return;
		}
		Cursor cursor = AppUtils.getAppContext().getContentResolver().query(BabyCollectionColumns.CONTENT_URI, new String[]{"sub_app_name"}, "baby_id=?", new String[]{String.valueOf(params.get("id"))}, null);
		if(cursor != null){
			// Only the first matching row is checked, but the update applies to every row with
			// that baby_id.
			if(cursor.moveToNext() && TextUtils.isEmpty(cursor.getString(0))){	
				ContentValues values = new ContentValues();
				values.put("sub_app_name", itemInfo.getDetail() == null ? null : itemInfo.getDetail().name);
				AppUtils.getAppContext().getContentResolver().update(BabyCollectionColumns.CONTENT_URI, values, "baby_id=?", new String[]{String.valueOf(params.get("id"))});
			}
			cursor.close();
		}
	}

	@Override
	protected String getUrl() {
		return ServerUrls.apiHost+"getItemInfo_v2.do";
	}
	
	/**
	 * 解析所有信息
	 * 
	 * @param context
	 * @param info
	 * @param result
	 * @return
	 */
	public boolean parseItem(Context context, ProductInfo info, JSONObject result) {
		// Basic info is parsed first and all its keys are required, while later sections tolerate
		// a missing key; a failure in one section skips all later sections too.
		boolean res = true;
		try {
			JSONObject result2 = result.getJSONObject("result");
			parseBasicInfo(result2, info);
			parseImages(result2, info);
			parseComments(result2, info);
			parsePriceCurve(result2, info);
			parseShop(result2, info);
			parsePreference(result2, info);
			parseAward(result2, info);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * 解析用户评论
	 * 
	 * @param info
	 * @param result2
	 * @throws JSONException
	 */
	private void parseComments(JSONObject result2, ProductInfo info) throws JSONException {
		// Missing comments are only logged; they do not fail the parse.
		JSONArray comments = result2.optJSONArray("comments");
		if(comments == null) {
			LoggerFactory.getLogger("json").error("no comments in babydetail model.");
			return;
		}
		ArrayList<Attribute> attributes = parseCommentList(comments);
		// An empty list leaves the product's attributes untouched.
		if (attributes != null && attributes.size() > 0)
			info.setAttributes(attributes);
	}	

	/**
	 * 解析基本信息
	 * 
	 * @param info
	 * @param result2
	 * @throws JSONException
	 */
	private void parseBasicInfo(JSONObject result2, ProductInfo info) throws JSONException {
		// Setter names do not follow the keys: rank comes from "favorite", stock from "soldout",
		// description from "itemUrl", update time from "imgRatio" and visibility from "openYxb";
		// only "udcFavorite" is optional.
		info.setName(result2.getString("name"));
		info.setRank(result2.getInt("favorite"));
		if(result2.has("udcFavorite")){
            info.quantity = result2.getInt("udcFavorite");
        }
		info.setStock(result2.getInt("soldout"));
		info.setPhotoUrl(result2.getString("imageUrlForIphone"));
		info.setDescription(result2.getString("itemUrl"));
		info.subtitle = result2.getString("buyButton");
		info.setUpdateTime(result2.getLong("imgRatio"));
		info.setOldPrice(result2.getString("price"));
		info.setVisible(result2.getBoolean("openYxb"));
        info.setTimestamp(result2.getLong("currentTime"));
	}	
	

	/**
	 * 解析奖励
	 * 
	 * @param result2
	 * @param info
	 * @throws JSONException 
	 */
	private void parseAward(JSONObject result2, ProductInfo info) throws JSONException {
		// Without "awardOnOff" both award flags keep their defaults.
		if(result2.has("awardOnOff")){
			JSONObject award = result2.getJSONObject("awardOnOff");
			info.awardOpen=award.getBoolean("isOpen");
			info.yyyAwardOpen = award.getBoolean("yyyIsOpen");
		}
	}

	/**
	 * 解析图片
	 * 
	 * @param result2
	 * @param info
	 * @throws JSONException
	 */
	private void parseImages(JSONObject result2, ProductInfo info) throws JSONException {
		// A null or absent "imgDescription" is skipped; each URL becomes a ProductItem holding
		// only smallPhotoUrl.
		if (!result2.isNull("imgDescription")) {
			JSONArray imageUrls = result2.getJSONArray("imgDescription");
			ArrayList<ProductItem> items = parseImageList(imageUrls);
			if (items != null && items.size() > 0)
				info.setItems(items);
		}
	}	
	
	/**
	 * 价格历史
	 * 
	 * @param result2
	 * @param info
	 * @throws JSONException
	 */
	private void parsePriceCurve(JSONObject result2, ProductInfo info) throws JSONException {
		// Both an absent and an empty "priceCurve" object leave priceHistory null.
		if(result2.has("priceCurve")) {
			JSONObject priceCurve = result2.getJSONObject("priceCurve");
			if(priceCurve != null && priceCurve.length() != 0) { // valid
				PriceHistory priceHistory = new PriceHistory();
				// Numbers arrive as strings; a NumberFormatException is not a JSONException but is
				// still caught in parseItem and fails the whole parse.
				priceHistory.endTime = Long.parseLong(priceCurve.getString("endDate"));
				priceHistory.startTime = Long.parseLong(priceCurve.getString("startDate"));
				priceHistory.maxPrice = Float.parseFloat(priceCurve.getString("max"));
				priceHistory.minPrice = Float.parseFloat(priceCurve.getString("min"));
				JSONArray curves = priceCurve.getJSONArray("curve");
				List<PricePoint> curve = new ArrayList<PriceHistory.PricePoint>(curves.length());
				float max = 0;
				float min = 0;
				for(int i = 0; i < curves.length(); ++i) {
					JSONObject priceNode = curves.getJSONObject(i);
					PricePoint point = new PricePoint(Float.parseFloat(priceNode.getString("price")),
							Long.parseLong(priceNode.getString("time")));
					// The first point seeds both bounds; later points only widen them.
					if(i == 0) {
						min = point.price;
						max = point.price;
					} else if(point.price > max) {
						max = point.price;
					} else if(point.price < min) {
						min = point.price;
					}
					curve.add(point);
				}
				// Final bounds widen the server's max and min with the observed points: server max
				// 100 with a point at 120 gives 120. With an empty curve max and min stay 0, so
				// the server max is kept but a positive server min becomes 0.
				priceHistory.maxPrice = Math.max(max, priceHistory.maxPrice);
				priceHistory.minPrice = Math.min(min, priceHistory.minPrice);
				priceHistory.points = curve;
				info.priceHistory = priceHistory;
			}
		}
	}
	
	/**
	 * 解析偏好
	 * 
	 * @param result2
	 * @param info
	 * @throws JSONException
	 */
	private void parsePreference(JSONObject result2, ProductInfo info) throws JSONException {
		// Any non-empty "selfPreference" marks the item in stock, even when no promotion follows.
		if(result2.has("selfPreference")) {
			JSONObject preference = result2.getJSONObject("selfPreference");
			if(preference != null && preference.length() > 0) { // valid
				info.setInStock(true);
				if(preference.has("fetchTimes")) {
					Promotion promotion = new Promotion();
					promotion.type = preference.getInt("fetchTimes"); 
					promotion.active = preference.getBoolean("freeMail");
					promotion.price = preference.getString("price");
					// remainTime is optional and defaults to -1 when absent.
					promotion.expireTime = preference.optLong("remainTime", -1);
					info.setPromotion(promotion);
				}
			}
		}
	}
	
	/**
	 * 解析商店
	 * 
	 * @param result2
	 * @param info
	 * @throws JSONException
	 */
	private void parseShop(JSONObject result2, ProductInfo info) throws JSONException {
		// A missing "shop" leaves the detail unset.
		JSONObject shop = result2.optJSONObject("shop");
		// Without a shop section no detail is set; for absent keys optString gives "" and optInt
		// gives 0.
		if (shop == null) {
			return;
		}
		ProductDetail detail = new ProductDetail();
		detail.origin = shop.optString("entranceName");
		detail.grade = shop.optString("imgUrl");
		detail.name = shop.optString("appName");
		detail.code = shop.optString("platformLogo");
		detail.size = shop.optString("third_platform");
		detail.brand = shop.optString("shop_type");
		detail.color = shop.optString("third_platform_small_logo");
		detail.status = MallHelper.getMallCode(shop.optString("shop_type")); 
		detail.style = shop.optString("description");
		detail.composition = shop.optString("score");
		detail.level = shop.optInt("shopGrade");
		detail.unit = shop.optString("abbreviatedImageUrl");
		detail.sku = shop.optString("preferenceNum");
		detail.barcode = shop.optString("shopService");
		detail.imageUrl = shop.optString("rate");
		// "isSelf" is required here; onSale is true only for 1, and a missing key fails the whole
		// parse.
		detail.onSale = shop.getInt("isSelf") == 1;
		JSONArray attrs = shop.optJSONArray("service");
		if(attrs != null) {
		    List<ProductAttribute> list = new ArrayList<ProductAttribute>(attrs.length());
    		for(int i = 0; i < attrs.length(); ++i) {
    			JSONObject attr = attrs.getJSONObject(i);
    			ProductAttribute productAttr = new ProductAttribute();
    			productAttr.name = attr.getString("name");
    			productAttr.value = attr.getString("rate_value");
    			productAttr.id = attr.getString("score_value");
    			// Services with an empty rate_value are dropped.
    			if(!TextUtils.isEmpty(productAttr.value)) {
    			    list.add(productAttr);
    			}
    		}
            // detail.attributes stays unset when "service" is absent.
            detail.attributes = list;
		}
		detail.notice = shop.optString("sellerLocus");
		info.setDetail(detail);
	}
	

	/**
	 * 保存宝贝信息并标记为已导入
	 * 
	 * @param itemInfo
	 */
	private void saveToProvider(ProductInfo itemInfo) {
		// Nothing is stored without the "id" parameter; only an error is logged.
		if (params != null && params.containsKey("id")) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			String babyId = params.get("id");
			if (itemInfo != null) {

				// Any exception from the provider calls is swallowed, so a storage failure never
				// changes the returned product.
				try {
					itemInfo.productId = babyId;
					ContentValues values = new ContentValues();
					values.put("item_id", babyId);
					// The stored value is the product's toString output, with type 1.
					values.put("value", itemInfo.toString());
					values.put("type", 1);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ImportTaobaoColumns.CONTENT_URI);
					builder.withValues(values);
					operations.add(builder.build());

					ContentResolver cr = AppUtils.getAppContext().getContentResolver();
					// The single insert is applied as a batch under the contract's authority.
					cr.applyBatch(FenvolinContract.AUTHORITY, operations);
					log.verbose("add taobao baby success，babyName:"+itemInfo.toString());
					ContentValues valuesUsrPreference = new ContentValues();
					valuesUsrPreference.put("should_import", 1);
					// All occurrences of "taobao" are stripped from the id to match taobao_id:
					// "taobao12345" becomes "12345".
					int result = AppUtils.getAppContext().getContentResolver().update(TaobaoFavColumns.CONTENT_URI, valuesUsrPreference, "taobao_id=?", new String[]{babyId.replaceAll("taobao", "")});
					log.verbose("has import one baby："+result);
				} catch (Exception e) {
				}

			}
		} else {
			log.error("can't obtain product id");
		}
	}	
	
	/**
	 * 通过Json模型生产 Attribute 列表
	 * 
	 * @param comments
	 * @return
	 */
	private ArrayList<Attribute> parseCommentList(JSONArray comments) {
		// A comment missing a key is skipped with a printed trace; the others keep their order.
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();

		for (int i = 0; i < comments.length(); i++) {

			try {
				Attribute attr = new Attribute();
				JSONObject json = comments.getJSONObject(i);
				attr.setName(json.getString("username"));
				attr.setValue(json.getString("content"));
				attr.setId(json.getString("time"));

				attributes.add(attr);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return attributes;
	}	
	
	/**
	 * 通过Json 模型生产 ProductItem 列表
	 * 
	 * @param imageUrls
	 * @return
	 */
	private ArrayList<ProductItem> parseImageList(JSONArray imageUrls) {
		// Each string becomes a ProductItem; an element that cannot be read as a string is skipped
		// and the rest are kept.
		ArrayList<ProductItem> items = new ArrayList<ProductItem>();

		for (int i = 0; i < imageUrls.length(); i++) {

			try {
				ProductItem item = new ProductItem();
				item.smallPhotoUrl = imageUrls.getString(i);

				items.add(item);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}
}
