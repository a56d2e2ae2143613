package com.elvevik.gou.helper;

/**
 * The image mode (0: save traffic, 1: normal), stored under "image_mode", and the image URLs it
 * changes.
 */
public class ImageUrlResizer {

	// -1 until read from the store
	private static int mode = -1;

	public static int getMode() {
		if (mode < 0) {
			mode = readViewMode();
		}
		return mode;
	}

	public static void setMode(int newMode) {
		mode = newMode;
		PreferenceStore.putInt("image_mode", newMode);
	}

	/**
	 * The stored mode, read afresh.
	 */
	public static int readViewMode() {
		return PreferenceStore.getInt("image_mode", 1);
	}

	public static int getViewMode() {
		return getMode();
	}

	public static void setViewMode(int newMode) {
		setMode(newMode);
	}

	/**
	 * Saving traffic off Wi-Fi, images of the image host come at half the screen width and lower
	 * quality; the item detail pictures ("babydetail") keep their size.
	 */
	public static String resizeImageUrl(String url, String cacheKey) {
		if (getMode() != 0 || AppUtils.isWifiConnected() || "babydetail".equals(cacheKey) || url == null) {
			return url;
		}
		int index = url.indexOf("?imageView/");
		String plain = index < 0 ? url : url.substring(0, index);
		return AppUtils.withImageView(plain, AppUtils.getScreenWidth(AppUtils.getAppContext()) / 2, 60);
	}
}
