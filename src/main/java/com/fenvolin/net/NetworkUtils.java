/*
 * Static Android network helpers: a short exception name for logs, the active network's
 * availability, the configured HTTP proxy host and port, and a WAP check that combines them. Proxy
 * values come from android.net.Proxy below API level 11 and from the JVM http.proxyHost and
 * http.proxyPort system properties otherwise.
 */
package com.fenvolin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 网络工具类
 */
class NetworkUtils {
	
	/**
	 * 异常的简单名称
	 * @param ex
	 * @return
	 */
	public static String exceptionName(Throwable ex) {
		// A null throwable yields "unknown"; otherwise the class name without its package, e.g.
		// "SocketTimeoutException".
		return (ex == null) ? "unknown" : ex.getClass().getSimpleName(); 
	}
    
    /**
	 * 判断当前网络是否是wap网络
	 * @param context
	 * @return
	 */
	public static boolean isWapNetwork(Context context) {
		boolean ret = false;
		if(context == null ) {
			return false;
		}
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr == null) {
				return false;
			}
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo == null) {
				return false;
			}
			
			// Only a mobile connection that also has a proxy host and a positive proxy port can
			// count as WAP.
			if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
				return false;
			}
			
			if(TextUtils.isEmpty(getProxyHost(context))
					|| getProxyPort(context) <= 0) {
				return false;
			}
			String netWorkType = networkInfo.getExtraInfo();
			if (TextUtils.isEmpty(netWorkType)) {
				return false;
			}
			// For mobile networks the extra info names the APN; Locale.US keeps lowercasing
			// independent of the device locale. Any exception above falls through to false.
			if (netWorkType.toLowerCase(Locale.US).contains("wap")) {
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 获取代理服务器的host
	 * @param context 可为null
	 * @return 代理服务器的host
	 */
	
	public static String getProxyHost(Context context) {
		String host = null;
		if(Build.VERSION.SDK_INT < 11) {
			if(context != null) {
				host = Proxy.getHost(context);
				if(TextUtils.isEmpty(host)) {
					host = Proxy.getDefaultHost();
				}
			} else {
				host = Proxy.getDefaultHost();
			}
		} else {
			host = System.getProperty("http.proxyHost");
		}
		return host;
	}

	/**
	 * 获取代理服务器的端口
	 * @param context 可为null
	 * @return 代理服务器的端口
	 */
	public static int getProxyPort(Context context) {
		int port = -1;
		if(Build.VERSION.SDK_INT < 11) {
			if(context != null) {
				port = Proxy.getPort(context);
				if(port <= 0) {
					port = Proxy.getDefaultPort();
				}
			} else {
				port = Proxy.getDefaultPort();
			}
		} else {
			try {
				// An unset or non-numeric property makes parseInt throw NumberFormatException, so
				// the port stays at -1.
				port = Integer.parseInt(System.getProperty("http.proxyPort"));
			} catch (NumberFormatException e) {
			}
		}
		return port;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		if(context == null) {
			return false;
		}
		
		try {
			// If getSystemService returns null, the next call throws and the catch returns false.
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
			if (networkinfo == null) {
				return false;
			}
			return networkinfo.isAvailable() || networkinfo.isConnected();
		} catch(Exception e) {
		}
		return false;
	}
	
}
