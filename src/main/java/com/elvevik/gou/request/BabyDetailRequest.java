/*
 * Turns the item-detail response into a ProductInfo. parseResponse hands the "result" object to
 * applyAllFields, which runs seven apply steps in a fixed order, each copying one group of JSON
 * fields onto the same product. applyShop also stores the shop name in the shopName field.
 * saveSubAppName later writes that name into the local baby collection row for the requested id,
 * so it must run after the fields are applied. After parsing, the price history's currency is
 * filled from the promotion price or from the old price.
 */
package com.elvevik.gou.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.filter.Attribute;
import com.elvevik.gou.filter.ProductInfo;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.MallHelper;

public class BabyDetailRequest extends BaseRequest
{
	/**
	 * Set by applyShop and read by saveSubAppName; stays null when the response has no shop
	 * object.
	 */
	private String shopName;

	public BabyDetailRequest(Context context, Map<String, String> params)
	{
		super(context, params);
	}

	public BabyDetailRequest(Context context, Map<String, String> params, Message callbackMessage)
	{
		super(context, params, callbackMessage);
	}

	/**
	 * Each comment maps username to name, content to value and time to id. An entry missing any of
	 * these is logged and skipped, and the rest are kept.
	 */
	private ArrayList<Attribute> parseComments(JSONArray jsonArray)
	{
		ArrayList<Attribute> commentList = new ArrayList<Attribute>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				Attribute item = new Attribute();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				item.setName(jsonObject.getString("username"));
				item.setValue(jsonObject.getString("content"));
				item.setId(jsonObject.getString("time"));
				commentList.add(item);
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return commentList;
	}

	/**
	 * Fills sub_app_name for the collection rows whose baby_id equals the "id" request parameter.
	 * It does so only when the first matching row's column is empty, so an existing value is never
	 * overwritten.
	 */
	private void saveSubAppName(ProductInfo product)
	{

		if (product == null)
		{
			return;
		}

		if (params == null || !params.containsKey("id"))
		{
			return;
		}

		Context context = AppUtils.getAppContext();
		ContentResolver resolver = context.getContentResolver();

		String[] selectionArgs = new String[] { String.valueOf(params.get("id")) };

		Cursor cursor = resolver.query(FenvolinContract.BabyCollectionColumns.CONTENT_URI, new String[] { "sub_app_name" }, "baby_id=?", selectionArgs, null);

		if (cursor != null)
		{
			// Only the first matching row is checked, yet the update applies to every row with
			// that baby_id.
			if (cursor.moveToNext() && TextUtils.isEmpty(cursor.getString(0)))
			{

				ContentValues values = new ContentValues();

				values.put("sub_app_name", shopName);

				resolver.update(FenvolinContract.BabyCollectionColumns.CONTENT_URI, values, "baby_id=?", selectionArgs);

			}

			cursor.close();
		}

	}

	/**
	 * Reads the server's date range and price bounds, then widens max and min with the curve's own
	 * extremes; for example, a server max of 90 with a curve point of 99 gives maxPrice 99. A
	 * missing key or an unparsable number throws and stops the later apply steps.
	 */
	private void applyPriceCurve(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		if (jsonObject.has("priceCurve"))
		{
			JSONObject priceCurveObject = jsonObject.getJSONObject("priceCurve");
			if (priceCurveObject != null && priceCurveObject.length() != 0)
			{
				ProductInfo.PriceHistory prices = new ProductInfo.PriceHistory();
				prices.endTime = Long.parseLong(priceCurveObject.getString("endDate"));
				prices.startTime = Long.parseLong(priceCurveObject.getString("startDate"));
				prices.maxPrice = Float.parseFloat(priceCurveObject.getString("max"));
				prices.minPrice = Float.parseFloat(priceCurveObject.getString("min"));

				JSONArray array = priceCurveObject.getJSONArray("curve");
				List<ProductInfo.PriceHistory.PricePoint> pricePointList = new ArrayList<ProductInfo.PriceHistory.PricePoint>(array.length());
				float max = 0;
				float min = 0;
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject curvePriceObject = array.getJSONObject(i);
					ProductInfo.PriceHistory.PricePoint pricePoint = new ProductInfo.PriceHistory.PricePoint(Float.parseFloat(curvePriceObject.getString("price")), Long.parseLong(curvePriceObject.getString("time")));
					// The first point seeds both extremes; each later point updates only the bound
					// it passes.
					if (i == 0)
					{
						max = pricePoint.price;
						min = pricePoint.price;
					} else if (pricePoint.price > max)
					{
						max = pricePoint.price;
					} else if (pricePoint.price < min)
					{
						min = pricePoint.price;
					}
					pricePointList.add(pricePoint);
				}
				prices.maxPrice = Math.max(max, prices.maxPrice);
				prices.minPrice = Math.min(min, prices.minPrice);
				prices.points = pricePointList;

				product.priceHistory = prices;
			}
		}
	}

	/**
	 * Each array entry becomes a ProductItem holding that entry as its photo URL. An entry that
	 * can't be read is logged and skipped.
	 */
	private ArrayList<ProductItem> parseImageDescriptions(JSONArray jsonArray)
	{
		ArrayList<ProductItem> imageList = new ArrayList<ProductItem>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				ProductItem item = new ProductItem();
				item.setPhotoUrl(jsonArray.getString(i));
				imageList.add(item);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return imageList;
	}

	/**
	 * Both flags are required once awardOnOff exists; a missing one throws out to applyAllFields.
	 */
	private void applyAward(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		if (jsonObject.has("awardOnOff"))
		{
			JSONObject awardObject = jsonObject.getJSONObject("awardOnOff");
			product.awardOpen = awardObject.getBoolean("isOpen");
			product.yyyAwardOpen = awardObject.getBoolean("yyyIsOpen");
		}
	}

	private void applyImageDescriptions(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		// isNull covers both a missing key and an explicit JSON null. An empty list leaves the
		// product's items unchanged.
		if (!jsonObject.isNull("imgDescription"))
		{
			ArrayList<ProductItem> imageList = parseImageDescriptions(jsonObject.getJSONArray("imgDescription"));
			if (imageList != null && imageList.size() > 0)
			{
				product.setItems(imageList);
			}
		}
	}

	/**
	 * A non-empty selfPreference marks the product in stock. When it has fetchTimes, freeMail and
	 * price must also be present, while remainTime defaults to -1.
	 */
	private void applySelfPreference(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		if (jsonObject.has("selfPreference"))
		{
			JSONObject selfPreferenceObject = jsonObject.getJSONObject("selfPreference");
			if (selfPreferenceObject != null && selfPreferenceObject.length() > 0)
			{
				product.setInStock(true);
				if (selfPreferenceObject.has("fetchTimes"))
				{
					ProductInfo.Promotion promotion = new ProductInfo.Promotion();
					promotion.type = selfPreferenceObject.getInt("fetchTimes");
					promotion.active = selfPreferenceObject.getBoolean("freeMail");
					promotion.price = selfPreferenceObject.getString("price");
					promotion.expireTime = selfPreferenceObject.optLong("remainTime", -1);
					product.setPromotion(promotion);
				}
			}
		}
	}

	private void applyComments(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		// A missing comments array is only logged, leaving the product's attributes untouched.
		JSONArray commentsArray = jsonObject.optJSONArray("comments");
		if (commentsArray == null)
		{
			LoggerFactory.getLogger("json").debug("no comments in babydetail model.");
			return;
		}
		ArrayList<Attribute> commentList = parseComments(commentsArray);
		if (commentList != null && commentList.size() > 0)
		{
			product.setAttributes(commentList);
		}
	}

	/**
	 * Copies shop fields into a ProductDetail whose field names don't match the JSON keys, so the
	 * key on each line is what counts. isSelf is required, and a value of 1 sets onSale.
	 */
	private void applyShop(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		JSONObject shopObject = jsonObject.optJSONObject("shop");
		if (shopObject == null)
		{
			return;
		}
		ProductInfo.ProductDetail detail = new ProductInfo.ProductDetail();
		detail.origin = shopObject.optString("entranceName");// from
		detail.grade = shopObject.optString("imgUrl");// logo
		detail.name = shopObject.optString("appName");// appName
		shopName = detail.name;
		detail.code = shopObject.optString("platformLogo");// platformLogo
		detail.size = shopObject.optString("third_platform");
		detail.brand = shopObject.optString("shop_type");
		detail.color = shopObject.optString("third_platform_small_logo"); // icon
		detail.status = MallHelper.getMallCode(shopObject.optString("shop_type"));
		detail.style = shopObject.optString("description");
		detail.composition = shopObject.optString("score");
		detail.level = shopObject.optInt("shopGrade");
		detail.unit = shopObject.optString("abbreviatedImageUrl");
		detail.sku = shopObject.optString("preferenceNum");
		detail.barcode = shopObject.optString("shopService");
		detail.imageUrl = shopObject.optString("rate");
		detail.onSale = (shopObject.getInt("isSelf") == 1);
		JSONArray serviceArray = shopObject.optJSONArray("service");
		if (serviceArray != null)
		{
			List<ProductInfo.ProductAttribute> list = new ArrayList<ProductInfo.ProductAttribute>(serviceArray.length());
			for (int i = 0; i < serviceArray.length(); i++)
			{
				JSONObject serviceObject = serviceArray.getJSONObject(i);
				ProductInfo.ProductAttribute att = new ProductInfo.ProductAttribute();
				att.name = serviceObject.getString("name");
				att.value = serviceObject.getString("rate_value");
				att.id = serviceObject.getString("score_value");
				// Service entries with an empty rate_value are dropped. name, rate_value and
				// score_value must all exist, or the whole shop step throws.
				if (!TextUtils.isEmpty(att.value))
				{
					list.add(att);
				}
			}
			detail.attributes = list;
		}

		detail.notice = shopObject.optString("sellerLocus");

		product.setDetail(detail);
	}

	private void applyBasicInfo(final ProductInfo product, JSONObject jsonObject) throws JSONException
	{
		// The keys name, favorite, soldout, imageUrlForIphone, itemUrl, buyButton, imgRatio,
		// price, openYxb and currentTime are required. Because this step runs first, a missing one
		// stops every later apply step.
		product.setName(jsonObject.getString("name"));
		product.setRank(jsonObject.getInt("favorite"));

		if (jsonObject.has("udcFavorite"))
		{
			product.quantity = jsonObject.getInt("udcFavorite");
		}

		product.setStock(jsonObject.getInt("soldout"));
		product.setPhotoUrl(jsonObject.getString("imageUrlForIphone"));
		product.setDescription(jsonObject.getString("itemUrl"));
		product.subtitle = jsonObject.getString("buyButton");
		product.setUpdateTime(jsonObject.getLong("imgRatio"));
		product.setOldPrice(jsonObject.getString("price"));
		product.setVisible(jsonObject.getBoolean("openYxb"));
		product.setTimestamp(jsonObject.getLong("currentTime"));
		// text_description falls back to null rather than to an empty string.
		product.source = jsonObject.optString("text_description", null);
		product.available = jsonObject.optBoolean("is_favorite");
		product.directPurchase = jsonObject.optBoolean("is_direct_purchase");

	}

	@Override
	public Object parseResponse(Object response)
	{
		ProductInfo productInfo = new ProductInfo();
		applyAllFields(context, productInfo, (JSONObject) response);

		// The promotion price takes priority over the old price as the curve's currency text.
		if (productInfo.priceHistory != null)
		{
			if (productInfo.getPromotion() != null)
			{
				productInfo.priceHistory.currency = productInfo.getPromotion().price + "";
			} else
			{
				productInfo.priceHistory.currency = productInfo.getOldPrice() + "";
			}
		}

		// Runs even when applyAllFields stopped part way, using whatever shopName was set by then.
		saveSubAppName(productInfo);

		return productInfo;
	}

	/**
	 * Steps run in order, and the first exception stops the rest, keeps the fields already applied
	 * and returns false. parseResponse ignores this result and returns the partly filled product.
	 */
	public boolean applyAllFields(Context context, final ProductInfo product, JSONObject response)
	{
		try
		{
			JSONObject jsonObject = response.getJSONObject("result");
			applyBasicInfo(product, jsonObject);
			applyImageDescriptions(product, jsonObject);
			applyComments(product, jsonObject);
			applyPriceCurve(product, jsonObject);
			applyShop(product, jsonObject);
			applySelfPreference(product, jsonObject);
			applyAward(product, jsonObject);

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected String getUrl()
	{
		return ServerUrls.apiHost + "getItemInfo_v2.do";
	}
}
