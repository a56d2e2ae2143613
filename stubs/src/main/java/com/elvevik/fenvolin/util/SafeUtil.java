// Stand-in for the maker's request-encryption library: Base64 instead of its cipher, so decrypt undoes encrypt.
package com.elvevik.fenvolin.util;

import android.content.Context;

import java.util.Base64;

/**
 * The key version argument is accepted and not used. The stand-in server undoes the edata field
 * with decrypt and may encode its responses with encrypt.
 */
public class SafeUtil {

    /** Same as encrypt; used by the app's own signed requests. */
    public static String a(Context context, byte[] data, String keyVersion) {
        return encrypt(context, data, keyVersion);
    }

    public static String encrypt(Context context, byte[] data, String keyVersion) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Undoes encrypt; line breaks and other characters outside Base64 are skipped. */
    public static byte[] decrypt(Context context, byte[] data, String keyVersion, boolean flag) {
        return Base64.getMimeDecoder().decode(data);
    }
}
