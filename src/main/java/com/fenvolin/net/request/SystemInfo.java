package com.fenvolin.net.request;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

import java.util.List;

public class SystemInfo {
	
	private static final Logger LOG = LoggerRegistry.getDefaultLogger();
	
	
	/**
	 * 网络类型: 0 wifi, 1 2G, 2 3G, 3 4G, 4 无
	 */
	public static int networkType(Context context, NetworkInfo cNInfo) {
		int netType = 4;
		if (!(cNInfo != null && context != null)) {
			netType = 4;
		} else if (cNInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = 0;
		} else if (cNInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subtype = cNInfo.getSubtype();
			switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netType = 1;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				netType = 3;
				break;
			default:
				netType = 2;
			}
			LOG.debug("network type："+subtype);
		} else {
			netType = 4;
		}
		return netType;
	}

	public static String networkName(int networkType) {
		String netName = "UNKNOWN";
		switch(networkType) {
		case 0:
			netName = "WIFI";
			break;
		case 1:
			netName = "2G";
			break;
		case 2:
			netName = "3G";
			break;
		case 3:
			netName = "4G";
			break;
		}
		return netName;
	}
	
	/**
	 * 取imei
	 * 
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		String imei = "";
		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		}
		return imei == null ? "" : imei;
	}
	
	/**
	 * 判断权限
	 * @param context
	 * @param permission
	 * @return
	 */
	private static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED ? true
				: false;
	}
	
	/**
	 * 取mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMac(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String macAddress = sp.getString("mac", "");
		if (TextUtils.isEmpty(macAddress)) {
			try {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				macAddress = wifiInfo.getMacAddress();
				if (macAddress == null) {
					macAddress = "";
				}
				macAddress = macAddress.replaceAll("\u0000", ""); // 去掉char 0
				macAddress = macAddress.replaceAll("null", "");
				if (!TextUtils.isEmpty(macAddress) && !"00:00:00:00:00:00".equals(macAddress)) {
					sp.edit().putString("mac", macAddress).commit();
				}
			} catch (Exception e) {
			}
		}
		return macAddress;
	}
	
	/**
	 * 取imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		}
		catch(Exception e) {
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * 取屏幕宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int windowWidth = 0;
        int windowHeight = 0;
        int oritation = display.getRotation();

        windowWidth = display.getWidth();
        windowHeight = display.getHeight();

        if (oritation == Surface.ROTATION_0 || oritation == Surface.ROTATION_180) {
            return windowWidth;
        }

        return windowHeight;
    }

	/**
	 * 取屏幕高度
	 * @param context
	 * @return
	 */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int windowWidth = 0;
        int windowHeight = 0;
        int oritation = display.getRotation();

        windowWidth = display.getWidth();
        windowHeight = display.getHeight();

        if (oritation == Surface.ROTATION_0 || oritation == Surface.ROTATION_180) {
            return windowHeight;
        }

        return windowWidth;
    }
    
    /**
     * 判断当前app是否已经进入前台
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    static public boolean isAppForeground(Context context) {
        boolean bForeground = false;
        String pakageName = "";

        // 检测当前应用所处的前后台状态
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(1);
            RunningTaskInfo runningTaskInfo = runningTaskList.get(0);
            ActivityManager.RunningTaskInfo runinfo = runningTaskInfo;
            pakageName = runinfo.topActivity.getPackageName();
            if (pakageName.equals(context.getPackageName())) {
                bForeground = true;
            }
        } catch (Exception e) {
            bForeground = false;
        }
        return bForeground;
    }
    
    /**
	 * 取应用的版本号
	 * @param context
	 * @return
	 */
	public final static String getAppVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionName;
		} catch (NameNotFoundException e) {
			LOG.error("obtain app version error",e);
			return null;
		}
	}
	
	/**
	 * 取应用的分发渠道
	 * @param context
	 * @return
	 */
	public final static String getChannel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("KD_CHANNEL");
			if (!TextUtils.isEmpty(channel)) {
				return channel;
			}
		} catch (NameNotFoundException e) {
			LOG.error("obtain app channel error",e);
		}
		return "default_channel";

	}
	
	/**
	 * 取应用的API版本
	 * @param context
	 * @return
	 */
	public final static String getApiVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String apiversion = appInfo.metaData.getInt("KD_APIV") + "";
			if (!TextUtils.isEmpty(apiversion)) {
				return apiversion;
			}
			LOG.error("APIV not set , please check");
		} catch (NameNotFoundException e) {
			LOG.error("obtain app APIV error",e);
		}
		return "";
	}
	
	public final static String getBuildNum(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String buildNum = appInfo.metaData.getString("KD_BUILD_NUM");
			if (!TextUtils.isEmpty(buildNum)) {
				return buildNum;
			}
		} catch (NameNotFoundException e) {
			LOG.error("obtain app BUILD_NUM error",e);
		}
		return "default_buildNum";
	}
	
	/**
	 * 取当前活动的网络信息
	 * @param context
	 * @return
	 */
	public static NetworkInfo getActiveNetworkInfo2(Context context) {
		ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return c.getActiveNetworkInfo();
	}
}
