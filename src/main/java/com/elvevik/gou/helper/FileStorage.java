package com.elvevik.gou.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.http.HttpUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Files on the SD card and in the app's own dir, the crash log, and the stored guest ids.
 */
public class FileStorage {

	/**
	 * Log files go here, below the SD card path.
	 */
	public static String logDir = "elvevik" + File.separator + "log";

	private static final String CRASH_LOG = "crash.log";

	/**
	 * "" when no SD card is mounted.
	 */
	public static String getSdCardPath() {
		String path = CacheUtil.getExternalStoragePath();
		return path == null ? "" : path;
	}

	public static boolean isSdCardMounted() {
		return CacheUtil.isExternalStorageMounted();
	}

	public static void ensureDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean saveFile(String dir, String name, byte[] data) {
		return saveFile(dir, name, data, false);
	}

	/**
	 * Writes the bytes to dir/name, after what is there when append is set.
	 */
	public static boolean saveFile(String dir, String name, byte[] data, boolean append) {
		FileOutputStream out = null;
		try {
			ensureDir(dir);
			out = new FileOutputStream(new File(dir, name), append);
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The id the server gave this install (anonymousRegist.do), "" before that.
	 */
	public static String getUserId(Context context) {
		return PreferenceStore.getString("userid_key", "");
	}

	public static String getGuid(Context context) {
		return PreferenceStore.getString("guid_key", "");
	}

	public static void saveGuid(Context context, String guid) {
		PreferenceStore.putString("guid_key", guid);
	}

	/**
	 * AES with the protocol key, then Base64; "" if that fails.
	 */
	public static String encryptText(String text) {
		try {
			return HttpUtils2.aesEncrypt(text.getBytes("UTF-8"), ServerUrls.aesKey);
		} catch (Exception e) {
			return "";
		}
	}

	public static void writeCrashLog(String content) {
		saveFile(AppUtils.getAppContext().getFilesDir().getAbsolutePath(), CRASH_LOG, content.getBytes(), true);
	}

	/**
	 * Hands the crash log to a mail or message app.
	 */
	public static void sendCrashLog(Context context) {
		File file = new File(context.getFilesDir(), CRASH_LOG);
		if (!file.exists()) {
			Toast.makeText(context, "没有崩溃日志", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(data);
			in.close();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "崩溃日志");
			intent.putExtra(Intent.EXTRA_TEXT, new String(data));
			context.startActivity(Intent.createChooser(intent, "发送崩溃日志"));
		} catch (Exception e) {
			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}
}
