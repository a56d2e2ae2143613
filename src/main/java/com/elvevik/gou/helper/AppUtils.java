package com.elvevik.gou.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.elvevik.gou.ReportTaobaoDataService;
import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.jump.JumpFactory;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.ConverRequest;
import com.fenvolin.lib.push.ProcessUtils;
import com.fenvolin.net.request.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * App-wide helpers: the application context, screen and network facts, the online config, push
 * switches, image and buy URLs, the stored channels and the day's theme.
 */
public class AppUtils {

	private static final String IMAGE_HOST = "image.picstore.example";

	private static Context appContext;

	/**
	 * Back presses in a row on the main screen; a touch sets it back to 0.
	 */
	public static int exitPressCount = 0;

	private static long lastExitPressTime = 0;

	public static class DpUtils {
		public static int dpToPx(Context context, float dp) {
			return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void runOnMainThread(Runnable task) {
		ProcessUtils.runOnMainThread(task);
	}

	public static void runOnMainThreadDelayed(Runnable task, long delay) {
		ProcessUtils.runOnMainThreadDelayed(task, delay);
	}

	public static int getScreenWidth(Context context) {
		return SystemInfo.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return SystemInfo.getScreenHeight(context);
	}

	public static LocalBroadcastManager getLocalBroadcastManager() {
		return ElveVikApplication.getLocalBroadcastManager();
	}

	/**
	 * The text of one online config value (JSON values come as their JSON text), or null when the
	 * config has no such key.
	 */
	public static String getConfigValue(Context context, String key) {
		return AppConfig.getAppConfig().optString(key, null);
	}

	public static String getCachedString(Context context, String key) {
		return getConfigValue(context, key);
	}

	// device and network

	public static boolean isAppForeground(Context context) {
		return SystemInfo.isAppForeground(context);
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		return HttpUtils2.isNetworkAvailable(context);
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = SystemInfo.getActiveNetworkInfo2(appContext);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getNetworkTypeName(Context context) {
		return SystemInfo.networkName(SystemInfo.networkType(context, SystemInfo.getActiveNetworkInfo2(context)));
	}

	public static String getMacAddress2(Context context) {
		return SystemInfo.getMac(context);
	}

	public static String getDeviceId2(Context context) {
		return SystemInfo.getImei(context);
	}

	public static String getSubscriberId2(Context context) {
		return SystemInfo.getImsi(context);
	}

	public static String getAppVersionName(Context context) {
		return SystemInfo.getAppVersionName(context);
	}

	public static int getVersionCode() {
		return Integer.parseInt(com.elvevik.gou.bind.AppConfig.getVersionCode(appContext));
	}

	// the "version" parameter of the ad request
	public static String getAdVersion() {
		return getAppVersionName(appContext);
	}

	/**
	 * The source of the push that opened the app, as stored when the push was launched.
	 */
	public static String getPushFrom(Context context) {
		return PreferenceStore.getString("push_fr", "");
	}

	// Taobao and web pages

	/**
	 * URL prefixes that a web page may hand to the installed Taobao apps.
	 */
	public static List<String> getTaobaoSchemes(Context context) {
		return Arrays.asList("taobao://", "tmall://");
	}

	/**
	 * A link of the sibling app's scheme that carries an item id opens the item here when that app
	 * cannot take it.
	 */
	public static void handleSchemeUrl(Context context, String url) {
		String id = Uri.parse(url).getQueryParameter("id");
		if (!TextUtils.isEmpty(id)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("meiligou://" + id.replace("taobao", "") + ".htm"));
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isIntentResolvable(context, intent)) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * The Taobao tracking id of this build: channel and version.
	 */
	public static String getTtidParam(Context context) {
		return com.elvevik.gou.bind.AppConfig.getChannelId() + "@gou_android_" + getAppVersionName(context);
	}

	/**
	 * The mobile buy page of an item ("taobao…" or "tmall…" id); extra is passed on as refer.
	 */
	public static String buildUrlWithParams(String productId, String extra) {
		String host = productId.startsWith("tmall") ? "http://a.m.tmall.com/i" : "http://a.m.taobao.com/i";
		String url = host + productId.replaceFirst("^(taobao|tmall)", "") + ".htm";
		if (!TextUtils.isEmpty(extra)) {
			url += "?refer=" + Uri.encode(extra);
		}
		return url;
	}

	/**
	 * The item URL the server gave, else the buy page built from the id.
	 */
	public static String buildTaobaoUrl(String description, String productId, String requestId) {
		if (!TextUtils.isEmpty(description) && description.startsWith("http")) {
			return description;
		}
		return buildUrlWithParams(productId, requestId);
	}

	public static Map<String, String> getCookies(String host) {
		Map<String, String> cookies = new HashMap<String, String>();
		String all = CookieManager.getInstance().getCookie(host);
		if (!TextUtils.isEmpty(all)) {
			for (String cookie : all.split(";")) {
				int index = cookie.indexOf('=');
				if (index > 0) {
					cookies.put(cookie.substring(0, index).trim(), cookie.substring(index + 1).trim());
				}
			}
		}
		return cookies;
	}

	/**
	 * Opens a chat in the Wangwang plugin; callers add the chat extras.
	 */
	public static Intent buildWxIntent() {
		Intent intent = new Intent("com.taobao.wangwang.action.CHAT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Download URL of the Wangwang plugin from the online config, or null.
	 */
	public static String getWxConfigUrl() {
		return getConfigValue(appContext, "wangwang_url");
	}

	// as in TaoBaoBuyFragment: the mapped host is only tried while a network is up
	public static boolean shouldUseHostMapping(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Prepares the WebView cookie store, so Taobao logins made in pages are kept and getCookies
	 * finds them.
	 */
	public static void runWebTask(Context context) {
		CookieSyncManager.createInstance(context).sync();
	}

	/**
	 * Collects the Taobao favourites and cart of the logged-in Taobao user in the background; they
	 * come back as import pushes.
	 */
	public static void runPushTask(Context context) {
		context.startService(new Intent(context, ReportTaobaoDataService.class));
	}

	// image URLs

	/**
	 * Adds the image host's resize parameters (width in px, quality) unless the URL has some.
	 */
	static String withImageView(String url, int width, int quality) {
		if (url == null || url.indexOf(IMAGE_HOST) < 0 || url.indexOf("imageView/") > 0 || url.indexOf("format/jpg") > 0) {
			return url;
		}
		return url + "?imageView/2/w/" + width + "/q/" + quality + "/format/jpg";
	}

	/**
	 * Never downloads more than the screen is wide.
	 */
	public static String applyImageParams(String url) {
		return withImageView(url, getScreenWidth(appContext), 90);
	}

	// columns: how many images share the screen width
	public static String resizeImageUrl(String url, int columns) {
		return withImageView(url, getScreenWidth(appContext) / columns, 90);
	}

	/**
	 * Images must come over plain http.
	 */
	public static String transferImageUrl(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("//")) {
			return "http:" + url;
		}
		return url.startsWith("https://") ? "http://" + url.substring(8) : url;
	}

	public static String addSmallImageView(String url) {
		return withImageView(url, Math.min(getScreenWidth(appContext) / 3, 240), 90);
	}

	public static String addLargeImageView(String url) {
		return withImageView(url, getScreenWidth(appContext), 90);
	}

	// channels

	/**
	 * The channels the server subscribes by default, in its order: the home tabs before the user
	 * orders them.
	 */
	public static List<ConverRequest.ConverItem> getOrderChannels() {
		return queryChannels("favor=1");
	}

	public static List<ConverRequest.ConverItem> getEditableChannels() {
		return queryChannels("editable=1");
	}

	public static List<ConverRequest.ConverItem> getChannels() {
		return queryChannels(null);
	}

	private static List<ConverRequest.ConverItem> queryChannels(String where) {
		List<ConverRequest.ConverItem> items = new ArrayList<ConverRequest.ConverItem>();
		Cursor c = appContext.getContentResolver().query(FenvolinContract.ConverColumns.CONTENT_URI,
				new String[] { "id", "name", "imgurl", "opentype", "editable", "favor", "isnew", "entry_param" },
				where, null, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				ConverRequest.ConverItem item = new ConverRequest.ConverItem();
				item.id = c.getString(0);
				item.type = c.getInt(3);
				item.targetId = item.id;
				item.name = c.getString(1);
				item.imgUrl = c.getString(2);
				item.imageUrl = item.imgUrl;
				item.picUrl = item.imgUrl;
				item.openType = c.getInt(3);
				item.editable = c.getInt(4);
				item.subscribed = c.getInt(5);
				item.isNew = c.getInt(6);
				item.entryParam = c.getString(7);
				item.extraJson = item.entryParam;
				items.add(item);
			}
			c.close();
		}
		return items;
	}

	/**
	 * Whether a favourite message of this type already holds the value.
	 */
	public static boolean isValueExists(String value, int type) {
		Cursor c = appContext.getContentResolver().query(FenvolinContract.FavMsgColumns.CONTENT_URI,
				new String[] { "_id" }, "value=? and type=?", new String[] { value, String.valueOf(type) }, null);
		boolean exists = false;
		if (c != null) {
			exists = c.getCount() > 0;
			c.close();
		}
		return exists;
	}

	// dates

	/**
	 * "今天", "昨天" or the month and day, e.g. "3月8日".
	 */
	public static String formatDateLabel(long time) {
		long start = getTodayStartMillis();
		if (time >= start) {
			return "今天";
		} else if (time >= start - 86400000L) {
			return "昨天";
		}
		return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(time));
	}

	// e.g. "3月 星期二"
	public static CharSequence formatMonthWeek(long time) {
		return new SimpleDateFormat("M月 EEEE", Locale.CHINA).format(new Date(time));
	}

	public static CharSequence formatTime(long time) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * "今天", "昨天" or the day of the month.
	 */
	public static CharSequence formatDayLabel(long time) {
		long start = getTodayStartMillis();
		if (time >= start) {
			return "今天";
		} else if (time >= start - 86400000L) {
			return "昨天";
		}
		return new SimpleDateFormat("dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * The value with leading zeros to the given number of digits, e.g. 7 with 2 gives "07".
	 */
	public static String formatNumber(int value, int digits) {
		return String.format(Locale.US, "%0" + digits + "d", value);
	}

	public static long getTodayStartMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getTodayEndMillis() {
		return getTodayStartMillis() + 86400000L - 1;
	}

	// main screen

	public static boolean isGprsTipBlocked() {
		return PreferenceStore.getBoolean("gprs_tip_blocked", false);
	}

	/**
	 * The first press shows a hint; a second one within two seconds closes the screen.
	 */
	public static void onExitPressed(Activity activity) {
		long now = System.currentTimeMillis();
		if (exitPressCount > 0 && now - lastExitPressTime < 2000) {
			exitPressCount = 0;
			activity.finish();
			return;
		}
		exitPressCount = 1;
		lastExitPressTime = now;
		Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	}

	public static void openNetworkSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * Explains the data use of images; "不再提醒" stops the mobile data tip.
	 */
	public static void showTrafficSaveDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("流量说明")
				.setMessage("在2G/3G网络下浏览图片会消耗较多流量，开启省流量模式后将加载较小的图片。")
				.setPositiveButton("知道了", null)
				.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceStore.putBoolean("gprs_tip_blocked", true);
					}
				})
				.show();
	}

	/**
	 * Opens a new text message: Taobao registers by SMS.
	 */
	public static void openSmsApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		if (isIntentResolvable(activity, intent)) {
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "没有找到短信应用", Toast.LENGTH_SHORT).show();
		}
	}

	// push

	public static boolean isPushEnabled() {
		return PreferenceStore.getBoolean("push_enabled", true);
	}

	public static void setPushEnabled(boolean enabled) {
		PreferenceStore.putBoolean("push_enabled", enabled);
		if (enabled) {
			com.igexin.sdk.PushManager.getInstance().initialize(appContext);
		} else {
			com.igexin.sdk.PushManager.getInstance().stopService(appContext);
		}
	}

	/**
	 * How the user last met a push (i: none received, r: received, o: opened, d: dismissed); the
	 * push library sets it on the channel when a token arrives.
	 */
	public static void setPushTag(String tag) {
		appContext.getSharedPreferences("preference_push", Context.MODE_PRIVATE).edit()
				.putString("key_last_tags", tag).commit();
	}

	public static void recordPushDate() {
		PreferenceStore.putLong("last_push_date", System.currentTimeMillis());
	}

	/**
	 * Shows the notification of a push payload, {"info":{type, title, content, …}}, unless push
	 * is off.
	 */
	public static void handlePushMessage(Context context, String text) {
		if (!isPushEnabled()) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text);
			JSONObject info = json.has("info") ? json.getJSONObject("info") : json;
			BasePushAction.PushPayload payload = new BasePushAction.PushPayload();
			payload.type = info.optInt("type", -1);
			payload.fromId = info.optString("PushId");
			payload.targetId = info.optString("targetId");
			payload.extraJson = info.optString("extraJson");
			payload.extraText = info.optString("extraText");
			payload.name = info.optString("name");
			payload.title = info.optString("title");
			payload.content = info.optString("content");
			payload.ticker = info.optString("ticker");
			payload.frontRef = info.optString("fr");
			BasePushAction action = JumpFactory.createJump(context, payload);
			if (action != null) {
				action.showNotification();
			}
		} catch (Exception e) {
			// not a payload
		}
	}

	// theme of the day

	/**
	 * When on Wi-Fi, loads the current theme's picture ahead.
	 */
	public static void schedulePreload() {
		if (isWifiConnected()) {
			preloadThemeResources(true);
		}
	}

	/**
	 * The newest theme of the last ten days, or null.
	 */
	public static HistoryItem getCurrentTheme() {
		return queryTheme("createTime>=" + (getTodayStartMillis() - 864000000L) + " and createTime<=" + getTodayEndMillis());
	}

	/**
	 * Today's theme when it has been read already, or null.
	 */
	public static HistoryItem queryLatestTheme() {
		return queryTheme("updateTime>=" + getTodayStartMillis());
	}

	private static HistoryItem queryTheme(String where) {
		HistoryItem item = null;
		Cursor c = appContext.getContentResolver().query(FenvolinContract.RecommendColumns.CONTENT_URI,
				new String[] { "id", "name", "imgurl", "imgradio", "data", "openType", "createTime" },
				where, null, "createTime DESC");
		if (c != null) {
			if (c.moveToFirst()) {
				item = new HistoryItem();
				item.itemId = c.getString(0);
				item.title = c.getString(1);
				item.summary = c.getString(2);
				item.weight = c.getDouble(3);
				item.imageUrl = c.getString(4);
				item.kind = c.getInt(5);
				item.timestamp = c.getLong(6);
			}
			c.close();
		}
		return item;
	}

	/**
	 * Loads the current theme's picture into the cache; when cachedOnly, only if it is not there.
	 */
	public static void preloadThemeResources(boolean cachedOnly) {
		HistoryItem theme = getCurrentTheme();
		if (theme != null && !TextUtils.isEmpty(theme.summary)
				&& (!cachedOnly || ImageLoader.getCachedImage("advertise", theme.summary) == null)) {
			ImageLoader.loadAsync(appContext, "advertise", theme.summary, null);
		}
	}

	// partner build

	/**
	 * The provider with this authority if it is guarded by the permission, else null.
	 */
	public static ProviderInfo findProvider(Context context, String permission, String authority) {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
		if (info != null && permission.equals(info.readPermission)) {
			return info;
		}
		return null;
	}

	/**
	 * Where the full app is downloaded, from the online "updateinfo".
	 */
	public static String getApkDownloadUrl() {
		try {
			return new JSONObject(getConfigValue(appContext, "updateinfo")).optString("url");
		} catch (Exception e) {
			return null;
		}
	}
}
