/*
 * Builds and decodes the app's HTTP payloads and reports network state, all through static
 * helpers. On the request side, getCommonParams assembles device, network and account fields, and
 * toJsonString turns a parameter map into JSON. encryptPostData then wraps header and body JSON,
 * AES-encrypts it with ServerUrls.aesKey and returns a form field. On the response side,
 * entityToBytes drains an HttpResponse2 stream and, following its flags, gunzips and then decrypts
 * it. Device fields are computed once and cached in baseParams, while network and user fields are
 * read again on each call.
 */
package com.elvevik.gou.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.auth.AccountHelper.UserInfo;
import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.Base64Codec;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.push.PushMsgHandleService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpUtils2 {
	
	private static final Logger logger = LoggerFactory.getLogger("http");
	
	/**
	 * Filled on the first getCommonParams call and reused afterwards, so screen size, IMEI,
	 * channel and the device-level network name keep their first values and are not refreshed.
	 */
	private static Map<String, String> baseParams = null;
    /**
     * mapToJson always writes keys listed here as JSON arrays, even with a single value:
     * subkdtoken=t becomes "subkdtoken":["t"].
     */
    private static final Set<String> singleValueKeys = new HashSet();

    static
    {
        singleValueKeys.add("subkdtoken");
        singleValueKeys.add("shopType");
    }
	
	/**
	 * Converts one hex digit. Characters up to '9' subtract '0' and anything above is taken as a
	 * lowercase letter, so '7' gives 7 and 'c' gives 12.
	 */
	public static int hexDigitValue(char c) {
		if (c > '9') {
			int i = c - 'a' + 10;
			return i;
		}

		int j = c - '0';
		return j;
	}
	
	/**
	 * In debug mode the configured AppConfig.packageName is reported instead of the installed
	 * package name.
	 */
	public static String getAppId()
  {
    if (AppConfig.isDebugMode())
      return AppConfig.packageName;
    return AppUtils.getAppContext().getPackageName();
  }
	
	/**
	 * Builds a query string in the map's iteration order, skipping null or empty values and
	 * putting '&' only between pairs that are written. Values are URL-encoded but keys are not, so
	 * {a=1, b=, c=x y} gives a=1&c=x+y.
	 */
	public static String joinQuery(Map<String, String> t)
  {
    int i = 0;
    String s = "";
    
    for (String key : t.keySet()) {
    	final String v = t.get(key);
    	if(!TextUtils.isEmpty(v)){
    		if (i > 0)
    	        s = s + "&";
    	      s = s + key + "=" + URLEncoder.encode(v);
    	      i++;
    	}
    }
 
    return s;
  }
	
	/**
	 * Serializes both maps with toJsonString, nests them as {"header":...,"body":...} and encrypts
	 * that text. The result is a single form field, edata=<URL-encoded Base64>. Any failure is
	 * logged and returns null, so callers must handle a null body.
	 */
	public static String encryptPostData(Map<String, String> paramT, Map<String, String> datas)
	{
		
		String str1;
		try {
			String k = toJsonString(paramT);
			String Data = toJsonString(datas);
			
			String header = "\"header\":"+k;
			String body = "\"body\":"+Data;			
			
			String jsonAll = "{"+header+","+body+"}";
			
			String c = ServerUrls.aesKey;
			
			String str2 = aesEncrypt(jsonAll.getBytes(), c);
			
			str1 = "edata=" + URLEncoder.encode(str2, "utf-8");
			return str1;
		} catch (Exception localException) {
			logger.exception("encry post data error", localException);
		}

		return null;
	}
	
	 /**
	  * Decodes the hex key into raw AES key bytes and encrypts with ECB and PKCS5 padding (mode 1
	  * is Cipher.ENCRYPT_MODE). It returns Base64 text, and aesDecrypt reverses it.
	  */
	 public static String aesEncrypt(byte[] data, String key) throws Exception
	  {
	    SecretKeySpec sks = new SecretKeySpec(hexToBytes(key), "AES");

	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

	    cipher.init(1, sks);

	    return Base64Codec.encode(cipher.doFinal(data));
	  }
	
	
	/**
	 * Returns a fresh map on each call, so callers can add entries without touching the cached
	 * baseParams. Keys match by reference. Because the literal keys are interned, "network" here
	 * replaces the cached entry of that name. A caller that adds a separate String with equal text
	 * keeps both entries, and toMultiValueMap later groups them into one list.
	 */
	public static Map<String, String> getCommonParams(final Context context) {
	    if (baseParams == null) {
	        baseParams = getDeviceParams(context);
	    }
	    final Map<String, String> params = new IdentityHashMap<String, String>();
	    params.putAll(baseParams);

	    params.put("network", AppUtils.getNetworkTypeName(context));
	    params.put("network_d", getNetworkType() + "");
	    
	    // The userInfo fields are read directly, so AccountHelper.getUserInfo must return a
	    // non-null object here.
	    final UserInfo userInfo = AccountHelper.getUserInfo(context);
	    params.put("userID", AccountHelper.getCurrentUserId(context));
	    params.put("kduss", userInfo.kduss);
	    params.put("gender", String.valueOf(userInfo.gender));
	    params.put("anony", FileStorage.getUserId(context));
	    
	    params.put("guid", FileStorage.getGuid(context));

	      String s = AppUtils.getPushFrom(context);
	      // The push source is sent only when one is recorded and PushMsgHandleService.lastPushId
	      // is not -1.
	      if (!TextUtils.isEmpty(s)) if (PushMsgHandleService.lastPushId != -1)
	        params.put("fr", s);
	    
	    return params;
	}
	/**
	 * Converts a value list into a JSONArray. Null or empty strings are dropped, and strings
	 * starting with { or [ are parsed as nested JSON, with any parse error thrown to the caller.
	 * All other strings stay plain, so ["1", "{'a':2}", ""] becomes ["1",{"a":2}].
	 */
	private static JSONArray toJsonArray(String paramString, ArrayList<String> paramArrayList)
    throws Exception
  {
    JSONArray localJSONArray = new JSONArray();
    for (int i = 0; i < paramArrayList.size(); i++)
    {
      if (TextUtils.isEmpty((String)paramArrayList.get(i)))
        continue;
      {
        String value = (String)paramArrayList.get(i);
        if(value.startsWith("{")){
        	localJSONArray.put(new JSONObject((String)paramArrayList.get(i)));
        }else if(value.startsWith("[")){
        	localJSONArray.put(new JSONArray((String)paramArrayList.get(i)));
        }else{
          localJSONArray.put((String)paramArrayList.get(i));
        }
      }
    }
    return localJSONArray;
  }
	/**
	 * Reads the whole response into memory and returns it, or returns null when there is no
	 * stream. The stream is closed even if reading fails. A declared length above
	 * Integer.MAX_VALUE is rejected, and an unknown negative length starts the buffer at 4096
	 * bytes, which then grows as needed.
	 */
	public static byte[] entityToBytes(HttpResponse2 paramHttpResponse)
	    throws IOException
	  {
	    if (paramHttpResponse == null)
	      throw new IllegalArgumentException("HTTP entity may not be null");
	    InputStream instream = paramHttpResponse.getStream();
	    if (instream == null)
	      return null;
	    if (paramHttpResponse.getContentLength() > 2147483647L)
	      throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
	    int i = (int)paramHttpResponse.getContentLength();
	    int j = i >= 0 ? i : 4096;
	      ByteArrayBuffer ba = new ByteArrayBuffer(j);
	      try
	      {
	        byte[] arrayOfByte = new byte[4096];
	        while (true)
	        {
	          int k = instream.read(arrayOfByte);
	          if (k == -1)
	            break;
	          ba.append(arrayOfByte, 0, k);
	        }
	      }finally
	      {
	    	  instream.close();
	      }
	      byte[] result = ba.toByteArray();
	      // Gunzipping comes first because aesDecrypt expects Base64 text, which is what the
	      // gunzipped bytes are. If either step throws, the error is logged and the bytes as they
	      // stood at that point are returned.
	      try{
	    	  if("1".equals(paramHttpResponse.isCompressed())){
	    		  result = gzipDecompress(result);
	    	  }
	    	  if("1".equals(paramHttpResponse.isEncrypted())){
	    		  result = aesDecrypt(result, ServerUrls.aesKey);
	    	  }
	      }catch(Exception e){
	    	  logger.exception("unzip or decrypt response data error", e);
	      }
	      return result;
	  }
	
	/**
	 * 将字符串进行gzip压缩
	 * @param src 要进行压缩的字符串
	 * @return 压缩后得到的字节数组
	 */
	public static byte[] gzipCompress(final String src) {
		// Null or empty input returns null without compressing. The string is encoded with the
		// platform default charset, and an IOException is logged and also yields null.
		byte[] result = null;
		if(src != null && src.length() != 0) {	//为空直接返回null
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(new ByteArrayInputStream(
					src.getBytes()));
			
			GZIPOutputStream gos = null;
			int size = 512;
			byte[] buf = new byte[size];
			try {
				gos = new GZIPOutputStream(baos);
				int numBytesRead;
				while ((numBytesRead = bis.read(buf)) != -1) {
					gos.write(buf, 0, numBytesRead);
					gos.flush();
				}
				bis.close();
				// Closing the gzip stream writes its trailer, so baos is copied only after this
				// call.
				gos.close();
				result = baos.toByteArray();
			} catch (IOException e) {
				logger.exception("compress error", e);
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将字节数组进行解压缩
	 * @param bytes 要进行解压缩的字节数组
	 * @return 解压缩后的字节数组
	 * @throws Exception
	 */
	public static byte[] gzipDecompress(byte[] bytes) throws Exception {
		// Null or empty input returns null. Malformed gzip data throws to the caller, while errors
		// on close are ignored.
		if(bytes!=null && bytes.length!=0){
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		    try {
		        GZIPInputStream ungzip = new GZIPInputStream(in);
		        byte[] buffer = new byte[256];
		        int n;
		        while ((n = ungzip.read(buffer)) >= 0) {
		            out.write(buffer, 0, n);
		        }
		        return out.toByteArray();
		    } finally{
		    	try{
		    		if (out != null) {
			            out.close();
			        }
			        if (in != null) {
			            in.close();
			        }
		    	}catch(Exception eExp){
		    		
		    	}
		    }
		}else{
			return null;
		}
	}
	/**
	 * Reads the TD_CHANNEL_ID entry from the application's manifest metadata (128 is
	 * PackageManager.GET_META_DATA). If the lookup throws or the value is empty, a fixed default
	 * id is returned.
	 */
	public static String getChannelId() {
	    String channelId = null;
	    try
	    {
	      channelId = AppUtils.getAppContext().getPackageManager().getApplicationInfo(AppUtils.getAppContext().getPackageName(), 128).metaData.getString("TD_CHANNEL_ID");
	    }
	    catch (Exception localException)
	    {
	    }
	    if (TextUtils.isEmpty(channelId))
	      channelId = "1000e";
	    return channelId;
	  }
	private static boolean isSingleValueKey(String paramString)
	  {
	    return singleValueKeys.contains(paramString);
	  }
	/**
	 * Groups the map into key-to-list form with toMultiValueMap and renders it with mapToJson. A
	 * null map yields "{}".
	 */
	public static String toJsonString(Map<String, String> paramHashMap)
			throws Exception {
		return mapToJson(toMultiValueMap(paramHashMap));
	}
	/**
	 * Logs the active network's kind and availability, always at error level, and swallows any
	 * exception.
	 */
	public static void logNetworkInfo(Context ctx) {
	    try {
	      NetworkInfo ni = ((ConnectivityManager) ctx
	          .getSystemService("connectivity")).getActiveNetworkInfo();
	      if (ni == null) {
	        logger.error("can't find available network，maybe in plane mode");
	      } else {
	        boolean net = ni.isAvailable();
	        int type = ni.getType();
	        String networkType = "other(" + type + ")";
	        if (type == ConnectivityManager.TYPE_MOBILE) {
	          networkType = "mobile(" + type + ")";
	        } else if (type == ConnectivityManager.TYPE_WIFI) {
	          networkType = "wi-fi(" + type + ")";
	        }
	        if (net) {
	          logger.error("current network is available[" + networkType + "]："
	              + ni.toString());
	        } else {
	          logger.error("current network is unavailable[" + networkType
	              + "]：" + ni.toString());
	        }
	      }
	    } catch (Exception e) {
	    }
	  }

	  /**
	   * Turns each pair of hex characters into one byte, high digit first, so "1f" becomes 0x1F.
	   * An odd trailing character is ignored, and AES keys need 32, 48 or 64 hex characters.
	   */
	  public static byte[] hexToBytes(String paramString) {
	    byte[] arrayOfByte = new byte[paramString.length() / 2];
	    for (int i = 0; i < arrayOfByte.length; i++)
	      arrayOfByte[i] = (byte)(((hexDigitValue(paramString.charAt(i * 2)) & 0xF) << 4) | 
	    		  hexDigitValue(paramString.charAt(i * 2 + 1)) & 0xF);
	    return arrayOfByte;
	  }
	  
	  /**
	   * Base64-decodes the input, then decrypts it with the hex key (mode 2 is
	   * Cipher.DECRYPT_MODE). A wrong key or bad padding throws.
	   */
	  public static byte[] aesDecrypt(byte[] dataByte, String key)
		      throws Exception
		  {
		    byte[] data =  Base64Codec.decode(dataByte);
		    SecretKeySpec sks = new SecretKeySpec(hexToBytes(key), "AES");
		    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		    cipher.init(2, sks);
		    return cipher.doFinal(data);
		  }
	  
	  /**
	   * Labels getNetworkType's codes: 0 is WIFI, 1 is 2G, 2 is 3G, and any other value is
	   * UNKNOWN.
	   */
	  public static String getNetworkTypeName()
	  {
	    String type = "UNKNOWN";
	    switch (getNetworkType())
	    {
	    case 0:
	      type = "WIFI";
	      break;
	    case 1:
	      type = "2G";
	      break;
	    case 2:
	      type = "3G";
	    }
	    return type;
	  }
	  /**
	   * Builds one JSON object from grouped values. A key whose list has other than one element,
	   * or that is in singleValueKeys, becomes an array through toJsonArray. A lone value starting
	   * with { is parsed as an object, falling back to the raw string on failure, and a lone value
	   * starting with [ stays a string. For example, {a:["1"], b:["2","3"]} gives
	   * {"a":"1","b":["2","3"]}.
	   */
	  private static String mapToJson(final Map<String, ArrayList<String>> paramHashMap)
	          throws Exception
	        {
	          JSONObject localJSONObject = new JSONObject();
	          if ((paramHashMap == null) || (paramHashMap.size() <= 0))
	            return localJSONObject.toString();

		  	    for (String key : paramHashMap.keySet()) {
		  	    	ArrayList<String> t = paramHashMap.get(key);
		  	    	 if ((t.size() != 1) || (isSingleValueKey(key)))
		  	              localJSONObject.put(key, toJsonArray(key, t));
		  	            else {
		  	              String s = (String)t.get(0);
		  	              if(s.startsWith("{")){
			  	              try {
			  	                JSONObject json = new JSONObject(s);
			  	                  localJSONObject.put(key, json);
			
			  	              } catch (Exception e) {
			  	            	localJSONObject.put(key, s);
			  	              }
		  	              }else{
		  	            	localJSONObject.put(key, s);
		  	              }
		  	            }
		  	    }
	  	    
	          return localJSONObject.toString();
	        }


	  /**
	   * Treats the network as usable when the active network reports available or connected. With
	   * no active network it logs an error and returns false.
	   */
	  public static boolean isNetworkAvailable(Context ctx) {
		  boolean flag = false;
		  NetworkInfo ni = ((ConnectivityManager) ctx
				  .getSystemService("connectivity")).getActiveNetworkInfo();
		  if (ni == null)
			  logger.error("can't find available network，maybe in plane mode");
		  else
			  flag = ni.isAvailable() || ni.isConnected();
		  
		  return flag;
	  }

	  public static boolean isMobileNetwork(Context ctx) {
		  NetworkInfo ni = ((ConnectivityManager) ctx
				  .getSystemService("connectivity")).getActiveNetworkInfo();
		  return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	  }

	  /**
	   * Codes the active connection as 0 for Wi-Fi, 1 for the listed 2G mobile subtypes and 2 for
	   * any other mobile subtype. With no active network, or a type that is neither mobile nor
	   * Wi-Fi, the initial 0 is returned.
	   */
	  public static int getNetworkType() {
		    int networkType = 0;
		    ConnectivityManager conMan= (ConnectivityManager)AppUtils.getAppContext().getSystemService("connectivity");
		    NetworkInfo ni = conMan.getActiveNetworkInfo();
		    if (ni != null)
		      if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
		        networkType = 0;
		      } else {
		    	  if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
		    		  switch (ni.getSubtype()) {
		    		  case TelephonyManager.NETWORK_TYPE_GPRS:
		    		  case TelephonyManager.NETWORK_TYPE_EDGE:
		    		  case TelephonyManager.NETWORK_TYPE_CDMA:
		    		  case TelephonyManager.NETWORK_TYPE_1xRTT:
		    		  case TelephonyManager.NETWORK_TYPE_IDEN:
		    			  networkType = 1;
		    			  break;
		    		  case TelephonyManager.NETWORK_TYPE_UMTS:
		    		  case TelephonyManager.NETWORK_TYPE_EVDO_0:
		    		  case TelephonyManager.NETWORK_TYPE_EVDO_A:
		    		  case TelephonyManager.NETWORK_TYPE_HSDPA:
		    		  case TelephonyManager.NETWORK_TYPE_HSUPA:
		    		  case TelephonyManager.NETWORK_TYPE_HSPA:
		    			  networkType = 2;
		    			  break;
		    		  // Mobile subtypes not listed above are counted as 2, the same as the 3G
		    		  // group.
		    		  default:
		    			  networkType = 2;
		    		  break;
		    		  }
		    		  logger.debug("network type：" + ni.getSubtype());
		    	  }
		      } 
		    
		    return networkType;
	  }
	  
	  /**
	   * Collects the device and app identifiers that getCommonParams caches, including the network
	   * label as it is at the first call. Spaces in brand and model become underscores, so a model
	   * "Pixel 7" is sent as "Pixel_7". The SDK string is parsed as an int, which throws if it is
	   * not numeric.
	   */
	  private static Map<String, String> getDeviceParams(final Context context)
	  {
	    final String brand = Build.BRAND.replaceAll(" ", "_");
	    final String model = Build.MODEL.replaceAll(" ", "_");
	    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	   	final String versionName = AppUtils.getAppVersionName(context);
	   	final String macAddr = AppUtils.getMacAddress2(context);
	   	final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    
	    Map<String, String> map = new HashMap<String, String>();
	    
		      map.put("w", AppUtils.getScreenWidth(context) + "");
		      map.put("h", AppUtils.getScreenHeight(context) + "");
		      map.put("imei", AppUtils.getDeviceId2(context));
		      map.put("imsi", AppUtils.getSubscriberId2(context));
		      map.put("brand", brand);
		      map.put("mid", model);
		      map.put("os", String.valueOf(sdkVersion));
		      map.put("mac", macAddr);
		      map.put("platform", "android");
		      map.put("build", "buildnum");
		      map.put("channel", getChannelId());
		      map.put("network", getNetworkTypeName());
		      map.put("version", versionName);
		      map.put("apiv", "18");
		      map.put("androidid", androidId);
		      map.put("appid", getAppId());
	   

	    return map;
	  }
	  

	  /**
	   * Wraps each value in a list, turning null or empty values into "". A key equal to one
	   * already seen appends to that key's list, so an identity-keyed input holding two separate
	   * "x" keys yields one list of two values. A null map returns null.
	   */
	  private static Map<String, ArrayList<String>> toMultiValueMap(Map<String, String> paramMap)
    {
	  Map<String, ArrayList<String>> localHashMap = null;
	
	  if (paramMap != null){
		  localHashMap = new HashMap<String, ArrayList<String>>();    
	
	  	    for (String key : paramMap.keySet()) {
	  	    	String value = paramMap.get(key);
		    	 if(TextUtils.isEmpty(value)){
		    		 value = ""; 
			    }   
	  			if(localHashMap.keySet().contains(key)){
		    		localHashMap.get(key).add(value);
		    	 }else{
		    		 ArrayList<String> list = new ArrayList<String>();
		    		 list.add(value);
		    		 localHashMap.put(key, list);
		    	 }
	  	    }
	  }
	  return localHashMap;
	  }
}
