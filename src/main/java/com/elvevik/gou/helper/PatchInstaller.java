package com.elvevik.gou.helper;

import android.content.Context;

import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.request.UpdateRequest;

import java.io.File;

/**
 * Incremental updates: the native patch library merges a downloaded patch with the installed APK
 * into the new APK. Without the library the full APK is downloaded and installed.
 */
public class PatchInstaller {

	private static final String LIBRARY = "koudaipatch.so";

	private static boolean loaded = false;

	// merges oldApk and patch into newApk; 0 on success
	private static native int applyPatch(String oldApk, String newApk, String patch);

	/**
	 * Whether the patch library is there and loads.
	 */
	public static synchronized boolean hasPatch(Context context) {
		File library = new File(context.getFilesDir(), LIBRARY);
		if (!loaded && library.exists()) {
			try {
				System.load(library.getAbsolutePath());
				loaded = true;
			} catch (Throwable e) {
				library.delete();
			}
		}
		return loaded;
	}

	/**
	 * Fetches the patch library into the app's files dir in the background.
	 */
	public static void downloadPatch(final Context context, final String url) {
		new Thread() {
			@Override
			public void run() {
				DownloadHelper.downloadToFile(context, url, context.getFilesDir().getAbsolutePath(), LIBRARY);
			}
		}.start();
	}

	/**
	 * A downloaded patch is merged first, and the result is installed only when its MD5 is the
	 * announced one; any other download is the full APK and is installed as it is.
	 */
	public static void applyUpdate(File downloaded, UpdateRequest.UpdateInfo info) {
		Context context = AppUtils.getAppContext();
		File apk = downloaded;
		if (downloaded.length() == info.sizeofIncrement && info.sizeof != info.sizeofIncrement && hasPatch(context)) {
			apk = new File(downloaded.getParentFile(), "merged.apk");
			if (applyPatch(context.getApplicationInfo().sourceDir, apk.getAbsolutePath(), downloaded.getAbsolutePath()) != 0
					|| !md5(apk).equalsIgnoreCase(info.fileMd5)) {
				apk.delete();
				return;
			}
		}
		DownloadTask.installApk(apk);
	}

	private static String md5(File file) {
		try {
			return CacheUtil.md5File(file.getAbsolutePath());
		} catch (Exception e) {
			return "";
		}
	}
}
