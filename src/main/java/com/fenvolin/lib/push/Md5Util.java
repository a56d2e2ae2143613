/*
 * Computes a lowercase hex MD5 string of a text, which PushDatabase and SaveMessageTask use to
 * match message bodies that have no push id.
 */
package com.fenvolin.lib.push;

import android.text.TextUtils;

import java.security.MessageDigest;

class Md5Util {

	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5(String str) {

		if (TextUtils.isEmpty(str))
			return "";

		// If the digest step throws, the input text itself is returned unchanged.
		String md5 = str;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			md5 = new String(toHex(md.digest()));
		} catch (Exception e) {
		}

		return md5;
	}

	private static char[] toHex(byte[] data) {
		int l = data.length;
		char[] out = new char[l << 1];

		// Each byte becomes two characters, high nibble first, so 0xA5 gives "a5" and a 16-byte
		// digest gives 32 characters.
		for (int i = 0, j = 0; i < l; i++) {
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = hexDigits[0x0F & data[i]];
		}

		return out;
	}

}
