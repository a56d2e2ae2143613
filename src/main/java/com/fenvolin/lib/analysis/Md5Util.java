/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.fenvolin.lib.analysis;

import android.text.TextUtils;

import java.security.MessageDigest;

class Md5Util {
    private static final char[] HEX_CHARS =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String string) {
        // Null or empty input gives an empty string, and if hashing throws, the input is returned
        // unchanged; getBytes uses the platform default charset.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] bytes = md5.digest();
            String result = new String(toHex(bytes));
            return result;
        } catch (Exception e) {
        }

        return string;
    }

    private static char[] toHex(byte[] data) {
        // Each byte becomes two characters, high nibble first, so 0xAB gives "a" then "b".
        final int resultLen = data.length << 1;
        final char[] result = new char[resultLen];
        int idx = 0;
        for (int i = 0; i < data.length; ++i) {
            result[idx++] = HEX_CHARS[(data[i] & 0xF0) >>> 4];
            result[idx++] = HEX_CHARS[data[i] & 0x0F];
        }
        return result;
    }

}
