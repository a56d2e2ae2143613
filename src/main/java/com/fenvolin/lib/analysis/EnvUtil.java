package com.fenvolin.lib.analysis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utils class for the frequently used tools.
 * <p>
 *
 */
class EnvUtil {
	private final static Logger LOG = LoggerRegistry.getLogger("analysis");
	/**
	 * Returns the most absolute path for the sdcard which the app has write privilege.
	 * 
	 * @param context
	 *            The current context.
	 * @return The most absolute path for the sdcard which the app has write privilege. null for none.
	 */
	public static String getSdCardPath(Context context) {
		String sdCardPath = null;

		try {
			if (EnvUtil.canWriteSdCard(context)) {
				sdCardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
		} catch (Exception localException) {
			// ignore
		}

		return sdCardPath;
	}

	public static String readFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);

			StringBuilder results = new StringBuilder("");
			if ((file != null) && (file.isFile())) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(file)));
					String lineCache;

					while ((lineCache = reader.readLine()) != null) {
						if (!results.toString().equals("")) {
							results.append("\r\n");
						}
						results.append(lineCache);
					}
					reader.close();
					String str1 = results.toString();

					return str1;
				} catch (Exception localException) {
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (IOException localIOException4) {
						}
				}
			}
		}
        return null;
	}

	public static boolean hasPermission(Context context, String permission) {
		try {
			return context.getPackageManager().checkPermission(permission,
					context.getPackageName()) == 0;
		} catch (Exception localException) {
		}
		return false;
	}

	public static boolean writeFile(String path, String content, boolean append) {
		if (!TextUtils.isEmpty(path)) {
			FileWriter fw = null;
			try {
				EnvUtil.mkdirsFor(path);
				fw = new FileWriter(path, append);
				fw.write(content);
				fw.close();
				return true;
			} catch (IOException e) {
				throw new RuntimeException("IOException occurred. ", e);
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						throw new RuntimeException("IOException occurred. ", e);
					}
				}
			}
			
		}
		return false;
	}

	public static String getParentDir(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return filePath;
		}
		int length = filePath.lastIndexOf(File.separator);
		return length == -1 ? "" : filePath.substring(0, length);
	}

	public static boolean canWriteSdCard(Context context) {
		return (EnvUtil.hasPermission(context,
				"android.permission.WRITE_EXTERNAL_STORAGE"))
				&& (Environment.getExternalStorageState().equals("mounted"));
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean flag = true;

		try {
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService("connectivity");

			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info == null) {
				flag = false;
				LOG.error("can't find available network，maybe in plane mode");
			} else {
				flag = info.isAvailable() || info.isConnected();
			}
		} catch (Exception localException) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Create directories recursively as to make sure the specified directory exist.
	 * 
	 * @param file
	 *            The file whose parent directory should exist.
	 * @return <code>true</code> if the parent directory exists or was created; otherwise, <code>false</code>.
	 */
	public static boolean mkdirsFor(String file) {
		String parentDir = EnvUtil.getParentDir(file);

		if (TextUtils.isEmpty(parentDir)) {
			return false;
		}

		File pFile = new File(parentDir);
		if (pFile.exists() && pFile.isDirectory()) {
			return true;
		}
		return pFile.mkdirs();
	}

	/**
	 * Returns the device Id.
	 * 
	 * @param ctx
	 *            The current context.
	 * @return The device Id.
	 */
	public static String getDeviceId3(Context ctx) {
		String deviceid = "";
		if (hasPermission(ctx, "android.permission.READ_PHONE_STATE")) {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceid = telephonyManager.getDeviceId();
		}
		return deviceid == null ? "000000000000000" : deviceid;
	}
	
	/**
	 * Returns the mac address.
	 * 
	 * @param ctx
	 *            The current context.
	 * @return The mac address.
	 */
    public static String getMacAddress3(Context ctx) {
        String _mac = "";
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            _mac = wifiInfo.getMacAddress();
            _mac = _mac == null ? "00:00:00:00:00:00" : _mac;
            try {
                _mac = _mac.replaceAll("\u0000", "");
                _mac = _mac.replaceAll("null", "");
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(_mac) ? "00:00:00:00:00:00" : _mac;
    }
}
