package com.elvevik.gou.helper;

import android.util.Base64;

/**
 * Base64 of request and response bytes, in one line.
 */
public class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
