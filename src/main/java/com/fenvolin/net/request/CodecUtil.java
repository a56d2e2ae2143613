/*
 * Hashes strings to lowercase hex MD5 and gzip-compresses byte arrays. md5 passes the digest
 * through toHex, which turns each byte into two characters from HEX_DIGITS.
 */
package com.fenvolin.net.request;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

/**
 * 编码工具类
 * 
 */
class CodecUtil {

    private static final char HEX_DIGITS[] =
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 生成md5的字符串，失败时返回原字符串
     * 
     * @param str
     * @return
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            try {
                MessageDigest algorithm = MessageDigest.getInstance("MD5");
                algorithm.update(str.getBytes());
                byte[] md5 = algorithm.digest();
                return new String(toHex(md5));
            } catch (Exception e) {
                // Any failure returns the input unchanged instead of a hash, so the result is not
                // always 32 hex characters.
                return str;
            }

        }
    }

    /**
     * gzip压缩协议
     * 
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] gzip(byte[] data) throws Exception {
        byte[] b = null;
        // Null or empty input yields null, not an empty array.
        if (data == null || data.length == 0) {
            return b;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(
                new ByteArrayInputStream(data));

        byte[] buf = new byte[512];
        int len;

        try {
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            while ((len = bis.read(buf)) != -1) {
                gos.write(buf, 0, len);
                gos.flush();
            }

            bis.close();
            // Closing the gzip stream writes its trailer, so the bytes must be taken from bos only
            // after this close.
            gos.close();
            b = bos.toByteArray();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ignored) {
            }
        }
        return b;
    }

    /**
     * 将bytes转换为十六进制字符
     * 
     * @param bytes
     * @return
     */
    private static char[] toHex(byte bytes[]) {
        int l = bytes.length;
        char out[] = new char[l << 1];
        int k = 0;
        for (int i = 0; i < l; i++) {
            // The high nibble selects the first character and the low nibble the second, so byte
            // 0xA5 (-91) gives 'a' then '5'. Masking with 0xF0 before the shift keeps the sign
            // bits of a negative byte out of the index.
            out[k++] = HEX_DIGITS[(0xF0 & bytes[i]) >>> 4];
            out[k++] = HEX_DIGITS[0xF & bytes[i]];
        }

        return out;
    }
}
