package com.elvevik.gou.taobao;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TaobaoUtil {
	public static final int DATA_TYPE_SHOP = 0x0;// 淘宝店铺
	public static final int DATA_TYPE_BABY = 0x1;// 想要购物车
	public static final int DATA_TYPE_CART = 0x2;// 淘宝购物车

	/**
	 * If parsing or serialising throws, the input HTML is returned unchanged; setNodeGone handles
	 * its own failures, so one missing id does not stop the other three from being hidden.
	 */
	public static String interceptActivityData(String url, String html) {
		String result = html;
		try {
			Document doc = Jsoup.parse(html);
			setNodeGone(doc, "bar");
			setNodeGone(doc, "guide");
			setNodeGone(doc, "others");
			setNodeGone(doc, "copyright");
			result = doc.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * getElementById returns null when the id is absent, and the resulting exception is caught and
	 * logged; put replaces any existing style attribute outright.
	 */
	private static void setNodeGone(Document doc,String id){
		try {
			Element mHeadElementBar = doc.getElementById(id);
			mHeadElementBar.attributes().put(
					new Attribute("style", "display:none"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 生成淘宝唤起URL
     * 
     * @param url
     * @return
     */
    public static String transferTaobaoUrl(String url) {
        // Returns null when url is empty or does not contain "taobao".
        String taobaoMobileUrl = null;
        if (!TextUtils.isEmpty(url) && url.indexOf("taobao") != -1) {
            // taobao://a.m.taobao.com/i(\d+).htm?id=(\d+);
            String taobaoId = url.replaceAll("taobao", "");
            int index = taobaoId.indexOf("_");
            if (index > 0) {
                taobaoId = taobaoId.substring(0, index);
            }
            taobaoMobileUrl = "taobao://a.m.taobao.com/i" + taobaoId + ".htm?id=" + taobaoId;
        }
        return taobaoMobileUrl;
    }

	public static String covertUrl(String url) {
		// http://a.m.tmall.com/i37164510164
		// http://a.m.taobao.com/i15634894392
		if (url.indexOf("http://a.m.tmall.com/i") >= 0) {
			url = url.replaceAll("http://a.m.tmall.com/i", "meiligou://");
		} else if (url.indexOf("http://a.m.taobao.com/i") >= 0) {
			url = url.replaceAll("http://a.m.taobao.com/i", "meiligou://");
		}
		return url;
	}

	/**
	 * Splits the first im.m.taobao.com image src on "&" and URL-decodes, as UTF-8, the last
	 * parameter starting with "nick" that has exactly one "="; if there is no such image, get(0)
	 * throws and "" is returned.
	 */
	public static String getWXNick(String html) {
		String result = "";
		try {
			Document doc = Jsoup.parse(html);
			if (doc != null) {
				// only the first matching element is considered
				String imageSrc = doc.getElementsByAttributeValueStarting("src", "http://im.m.taobao.com/").get(0).attr("src");
				if (!TextUtils.isEmpty(imageSrc)) {
					String[] params = imageSrc.split("&");
					for (int i = 0; i < params.length; i++) {
						if (params[i].startsWith("nick")) {
							String[] nickNames = params[i].split("=");
							if (nickNames.length == 2) {
								result = URLDecoder.decode(nickNames[1],
										"UTF-8");
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the text of the first element with class user-login, or "" when there is none or
	 * parsing fails.
	 */
	public static String getTaobaoNickname(String html) {
		String nickName = "";
		try {
			Document doc = Jsoup.parse(html);
			if (doc != null) {
				Elements elements = doc.getElementsByClass("user-login");
				if (elements.size() > 0) {
					nickName = elements.get(0).text();
				}
			}
		} catch (Exception e) {
		}
		return nickName;
	}
	
	/**
	 * Works the same way as getTaobaoNickname.
	 */
	public static String getTaobaoNicknameWhenLogin(String html) {
		String nickName = "";
		try {
			Document doc = Jsoup.parse(html);
			if (doc != null) {
				Elements elements = doc.getElementsByClass("user-login");
				if (elements.size() > 0) {
					nickName = elements.get(0).text();
				}
			}
		} catch (Exception e) {
		}
		return nickName;
	}

	/**
	 * @param type
	 *            0 淘宝店铺， 1 想要购物车， 2 淘宝购物车
	 * @param html
	 * @return
	 */
	public static String getTaobaoData(int type,String html){
		// An unknown type gives a null list, and the call to items.size() inside the try then
		// makes this return null; an empty list gives "[]".
		List<TaobaoDataItem> items = parseTaobaoData(type,html);
		JSONArray divs = null;
		try {
			divs = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				divs.put(items.get(i).toJson());
			}
			return divs.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取页面中的购物车标签
	 * 
	 * @return
	 */
	public static List<TaobaoDataItem> parseTaobaoData(int type, String html) {
		if (type == DATA_TYPE_SHOP) {
			return parseTaobaoShop(html);
		} else if (type == DATA_TYPE_BABY) {
			return parseTaobaoBaby(html);
		} else if (type == DATA_TYPE_CART) {
			return parseTaobaoCart(html);
		} 
		return null;
	}

	/**
	 * Pairs the i-th d-title text with the i-th list-item itemid attribute by position, so if the
	 * two counts differ the result is an empty list; duplicate ids are kept.
	 */
	private static List<TaobaoDataItem> parseTaobaoBaby(String html) {
		List<TaobaoDataItem> divs = new ArrayList<TaobaoDataItem>();
		try {
			Document doc = Jsoup.parse(html);
			if (doc != null) {
				Elements dTitleElements = doc.getElementsByClass("d-title");
				Elements listItemElements = doc
						.getElementsByClass("list-item");
				if (dTitleElements != null && listItemElements != null
						&& dTitleElements.size() == listItemElements.size()) {
					for (int i = 0; i < dTitleElements.size(); i++) {
						TaobaoDataItem dataItem = new TaobaoDataItem();
						dataItem.itemValue = dTitleElements.get(i).text();
						dataItem.itemID = listItemElements.get(i).attr(
								"itemid");
						dataItem.type=DATA_TYPE_BABY;
						divs.add(dataItem);
					}
					return divs;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return divs;
	}

	/**
	 * Uses the same positional pairing as parseTaobaoBaby but drops any item whose itemID equals
	 * one already added, since equals compares ids only.
	 */
	private static List<TaobaoDataItem> parseTaobaoShop(String html) {
		List<TaobaoDataItem> divs = new ArrayList<TaobaoDataItem>();
		try {
			Document doc = Jsoup.parse(html);
			if (doc != null) {
				Elements dTitleElements = doc.getElementsByClass("d-title");
				Elements listItemElements = doc
						.getElementsByClass("list-item");
				if (dTitleElements != null && listItemElements != null
						&& dTitleElements.size() == listItemElements.size())
					for (int i = 0; i < dTitleElements.size(); i++) {
						TaobaoDataItem dataItem = new TaobaoDataItem();
						dataItem.itemValue = dTitleElements.get(i).text();
						dataItem.itemID = listItemElements.get(i).attr(
								"itemid");
						dataItem.type=DATA_TYPE_SHOP;
						if(!divs.contains(dataItem)){
							divs.add(dataItem);
						}
					}
				return divs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return divs;
	}

	/**
	 * Takes the text of each fragment element's first child and its data-itemid, keeping only
	 * items where both are non-empty and the id is new; a fragment with no children makes child(0)
	 * throw, ending the loop but keeping the items already collected.
	 */
	private static List<TaobaoDataItem> parseTaobaoCart(String html) {
		List<TaobaoDataItem> divs = new ArrayList<TaobaoDataItem>();
		try {
			Document doc = Jsoup.parse(html);
			if (doc != null) {
				Elements cartElements = doc.getElementsByClass("fragment");
				if (cartElements != null && cartElements.size() > 0) {
					for (int i = 0; i < cartElements.size(); i++) {
						TaobaoDataItem dataItem = new TaobaoDataItem();
						dataItem.itemValue = cartElements.get(i).child(0)
								.text();
						dataItem.itemID = cartElements.get(i).attr(
								"data-itemid");
						dataItem.type=DATA_TYPE_BABY;
						if (!TextUtils.isEmpty(dataItem.itemValue)
								&& !TextUtils.isEmpty(dataItem.itemID)
								&& !divs.contains(dataItem)) {
							divs.add(dataItem);
						}
					}
				}
				return divs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return divs;
	}

	public static String interceptData(String mobileUrl,
			String mHeadhtmlSource) {
		String replacedHtmlSouce = mHeadhtmlSource
				.replaceAll(
						"http://m\\.taobao\\.com/go/act/mobile/cloud-jump\\.html\\?frm=detail&itemId=",
						"http://co.shopapp.example/glmi/v/similar_product.do?id=taobao");
		return replacedHtmlSouce;
	}

	/**
	 * 获取淘宝URL跳转的真实地址
	 * 
	 * @param url
	 * @return
	 */
	public static String getJumpUrl(String url,String html,String productID){
		String uriScheme=null;
		// An empty url, or one containing "taoke.do" after index 0, yields null; otherwise the
		// first case below that matches builds the link, and each case needs a non-empty
		// productID.
		if(TextUtils.isEmpty(url)||url.indexOf("taoke.do")>0){
			
		}else if(!TextUtils.isEmpty(productID)&&html.length()<10&&!TextUtils.isEmpty(productID)){				
			uriScheme = "taobao://a.m.taobao.com/i" + productID
					+ ".htm";
		}else if(url.indexOf("error")>0&&url.indexOf("taobao")>0
				&& !TextUtils.isEmpty(productID)){
			uriScheme = "taobao://a.m.taobao.com/i" + productID
					+ ".htm";
		}else if(url.indexOf("co.shopapp.example/glmi/v/similar_product.do")>0
				&& !TextUtils.isEmpty(productID)){
			uriScheme = "taobao://a.m.taobao.com/i" + productID
					+ ".htm";
		}
		return uriScheme;
	}

	public static String getProductID(String url) {
		String productID = null;
		Map<String, String> mapRequest = new HashMap<String, String>();
		// Query parameters are read only from Taobao detail.htm or similar_product.do URLs; pairs
		// without exactly one "=" are dropped, and a later duplicate key overwrites an earlier
		// one.
		if ((url.indexOf("detail.htm") > 0&&url.indexOf("taobao") > 0)||url.indexOf("co.shopapp.example/glmi/v/similar_product.do")>0) {
			int mIndex = url.indexOf("?");
			if (mIndex > 0) {
				String mRequestParams = url.substring(mIndex + 1, url.length());
				String[] arrayParams = mRequestParams.split("&");
				for (int i = 0; i < arrayParams.length; i++) {
					String[] keyValue = arrayParams[i].split("=");
					if (keyValue.length == 2) {
						mapRequest.put(keyValue[0], keyValue[1]);
					}
				}
			}
		}
		if (url.indexOf("tmal") > 0) {
			int mStartIndex = url.indexOf("com/i");
			int mEndIndex = url.indexOf(".htm");
			if (mStartIndex > 0 && mEndIndex > 0) {
				productID = url.substring(mStartIndex + 5, mEndIndex);
				mapRequest.put("id", productID);
			}
		}
		// Removing "taobao" undoes the prefix added by interceptData, so "taobao123" gives "123";
		// null is returned when no id was found.
		productID = mapRequest.get("id");
		if (!TextUtils.isEmpty(productID)) {
			productID = productID.replaceAll("taobao", "");
		}
		return productID;
	}

	public static boolean shouldExecuteJS(String pageURL) {
		if (TextUtils.isEmpty(pageURL)) {
			return false;
		}

		// Only an exact match returns true; a trailing slash or a query string returns false.
		if ("http://m.taobao.com".equals(pageURL)) {
			return true;
		}

		return false;
	}

	/**
	 * Equality and hash use itemID only, which is what the parsers' contains() checks rely on to
	 * remove duplicates; a null itemID makes equals and hashCode throw.
	 */
	public static final class TaobaoDataItem implements Serializable {
		private static final long serialVersionUID = 1;
		public String itemID;
		public String itemValue;
		public int type;// 0淘宝店铺，1 想要购物车，2淘宝购物车

		public JSONObject toJson() {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("itemID", itemID);
				jsonObject.put("itemValue", itemValue);
				jsonObject.put("type", type);
			} catch (Exception e) {
				// Returns null if a put fails, and getTaobaoData then adds that null to its array.
				jsonObject = null;
			}
			return jsonObject;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof TaobaoDataItem))
				return false;
			TaobaoDataItem t = (TaobaoDataItem) o;
			return itemID.equals(t.itemID) ? true : false;
		}

		@Override
		public int hashCode() {
			return itemID.hashCode();
		}
	}
}
