/*
 * Assembles the device and app parameters sent with requests. Static device fields such as screen
 * size, identifiers, brand, model, version and channel are gathered once and kept in a static map.
 * Each call copies them into a new map and overlays values from the registered CommonParamsHolder
 * provider. It then fills in foreground state and network details when absent, and finally
 * overlays caller-supplied extras, which therefore win over everything.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.fenvolin.net.CommonParamsHolder;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

	private static final Logger log = LoggerRegistry.getLogger("network");
	/**
	 * Built on the first call with whichever Context is passed then, and reused by every later
	 * call.
	 */
	private static Map<String, String> cachedParams = null;

	public static Map<String, String> getCommonParams(Context context) {
		return getCommonParams(context, null);
	}

	public static Map<String, String> getCommonParams(Context context, Map<String, String> addedParams) {

		Map<String, String> providedParams = null;

		if (CommonParamsHolder.getProvider() != null) {
			providedParams = CommonParamsHolder.getProvider().getParams();
		}

		Map<String, String> result = CommonParams.buildParams(context, providedParams);
		if (addedParams != null && addedParams.size() > 0) {
			result.putAll(addedParams);
		}

		return result;
	}

	private static Map<String, String> buildBaseParams(Context context) {

		Map<String, String> l = new HashMap<String, String>();
		l.put("w", "" + SystemInfo.getScreenWidth(context));
		l.put("h", "" + SystemInfo.getScreenHeight(context));

		l.put("imei", SystemInfo.getImei(context));
		l.put("imsi", SystemInfo.getImsi(context));
		// Spaces become underscores, so a model name "A B" is sent as "A_B".
		l.put("brand", Build.BRAND.replaceAll(" ", "_"));
		l.put("mid", Build.MODEL.replaceAll(" ", "_"));

		l.put("os", "" + Build.VERSION.SDK_INT);
		l.put("mac", SystemInfo.getMac(context));
		l.put("platform", "android");
		l.put("apiv", SystemInfo.getApiVersion(context));

		l.put("version", SystemInfo.getAppVersionName(context));

		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		l.put("android_id", android_id);

		String serino = "unknown";
		// Build.SERIAL exists from API level 9; older devices report "unknown".
		if (Build.VERSION.SDK_INT >= 9) {
			serino = Build.SERIAL;
		}

		l.put("serial_no", serino);
		l.put("appid", context.getPackageName());
		l.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		l.put("build", SystemInfo.getBuildNum(context));
		l.put("channel", SystemInfo.getChannel(context));

		return l;
	}

	private static Map<String, String> buildParams(Context context, Map<String, String> providedParams) {

		Map<String, String> l = new HashMap<String, String>();
		Map<String, String> baseParams = cachedParams;
		if (baseParams == null) {
			baseParams = buildBaseParams(context);
			cachedParams = baseParams;
		}
		if (baseParams != null) {
			l.putAll(baseParams);
		}
		if (providedParams != null && providedParams.size() > 0) {
			l.putAll(providedParams);
		}

		// A provider value takes precedence; foreground state is computed only when the provider
		// did not supply appstatus.
		if (!l.containsKey("appstatus")) {
			l.put("appstatus", (SystemInfo.isAppForeground(context) ? "active" : "background"));
		}

		// network
		if (!l.containsKey("network") || !l.containsKey("netsubtype")) {
			// If either network key is missing, both are recomputed, overwriting any provider
			// value for the other. netsubtype joins the subtype number and name with "_", so 13
			// and "LTE" give "13_LTE"; it is "" when there is no active network.
			NetworkInfo netInfo = SystemInfo.getActiveNetworkInfo2(context);
			l.put("network", SystemInfo.networkName(SystemInfo.networkType(context, netInfo)));
			l.put("netsubtype", netInfo == null ? "" : netInfo.getSubtype() + "_" + netInfo.getSubtypeName());
		}
		return l;
	}
}
