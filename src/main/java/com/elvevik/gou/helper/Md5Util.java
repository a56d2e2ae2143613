/*
 * Hashes strings with MD5 and writes the digest as lowercase hex, two characters per byte, so a
 * result is 32 characters; withTimestamp appends the current time in milliseconds to a prefix.
 */
package com.elvevik.gou.helper;

import java.security.MessageDigest;

public class Md5Util {
    private static final String[] HEX_DIGITS = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c",
            "d", "e", "f"
    };

    /**
     * Adding 256 moves negative bytes into 0..255; e.g. byte -1 becomes 255, which splits into
     * digits 15 and 15 and gives "ff".
     */
    private static String toHex(byte b) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * The bytes come from the platform default charset. A null message fails while being copied,
     * the exception is caught, and null is returned.
     */
    public static String md5(String message) {
        String messageDigest = null;
        try {
            messageDigest = new String(message);
            MessageDigest md = MessageDigest.getInstance("MD5");
            messageDigest = bytesToHex(md.digest(messageDigest.getBytes()));
        } catch (Exception e) {
        }
        return messageDigest;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            hexBuffer.append(toHex(bytes[i]));
        }
        return hexBuffer.toString();
    }

    public static String withTimestamp(String head) {
        // A null prefix yields just the millisecond digits.
        if (head == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return head + System.currentTimeMillis();
    }

}
