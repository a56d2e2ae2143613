package com.elvevik.gou.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CacheUtil {

    private static final Logger LOG = LoggerFactory.getLogger("cache");
    /**
     * Zero means the display size has not been read yet; the first calculateInSampleSize call
     * fills both values.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns a decode sample factor of at least 1. Images no larger than the screen in either
     * dimension get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        if (CacheUtil.screenWidth == 0 || CacheUtil.screenHeight == 0) {
            DisplayMetrics dm = AppUtils.getAppContext().getResources().getDisplayMetrics();
            CacheUtil.screenWidth = dm.widthPixels;
            CacheUtil.screenHeight = dm.heightPixels;
        }
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > CacheUtil.screenHeight || width > CacheUtil.screenWidth) {
            // Calculate ratios of height and width to screen height and width
            if (width > height) {
                // The first estimate uses the shorter image side. Example: a 1080x1920 screen and
                // a 4000x3000 image give round(3000/1920) = 2. Then 12,000,000/4 is more than the
                // cap of 2,488,320, so the loop raises the factor to 3 (1,333,333 pixels).
                inSampleSize = Math.round((float) height / (float) CacheUtil.screenHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) CacheUtil.screenWidth);
            }
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the Device.
            final float totalPixels = width * height;
            // Anything more than 1.2x the screen pixels we'll sample down further
            final float totalReqPixelsCap = CacheUtil.screenWidth * CacheUtil.screenHeight * 1.2f;
            // If rounding gave 0, the float division yields Infinity, so the loop always raises
            // the factor to at least 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static int bytesToInt(byte[] buf) {
        // Little-endian reverse of intToBytes. The byte-2 term is shifted left by 24 and then
        // unsigned-right by 8, which is the same as a left shift by 16. Needs at least four bytes.
        return buf[0] & 0xFF | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 24 >>> 8 | (buf[3] & 0xFF) << 24;
    }

    /**
     * create bitmap according to the inputstream
     *
     * @param stream inputstream
     * @return bitmap object
     */
    public static Bitmap decodeStream(InputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        return bitmap;

    }

    /**
     * Example: a context of class Home and key "a" give "Home_a".
     */
    public static String makeKey(Context mContext, String cacheKey) {
        return mContext.getClass().getSimpleName() + "_" + cacheKey;
    }

    /**
     * Uses the platform default charset. If hashing fails, the input text is returned unchanged.
     */
    public static String md5(String text) {
        String encodeText = text;
        try {
            byte[] data = text.getBytes();
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.update(data);
            byte[] digest = hash.digest();
            encodeText = bytesToHex(digest);
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return encodeText;
    }

    /**
     * check external storage
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes little-endian: 0x01020304 becomes {04, 03, 02, 01}.
     */
    public static byte[] intToBytes(int res) {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) (res & 0xFF);
        buffer[1] = (byte) ((res >> 8) & 0xFF);
        buffer[2] = (byte) ((res >> 16) & 0xFF);
        buffer[3] = (byte) ((res >>> 24) & 0xFF);
        return buffer;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns null when external storage is not mounted; getExternalCacheDir passes that null on.
     */
    public static String getExternalStoragePath() {
        String path = null;
        boolean sdCardExist = isExternalStorageMounted();
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            path = sdDir.getAbsolutePath();
        }
        return path;
    }

    /**
     * get the md5 value of the file
     *
     * @param path the path of the file
     */
    public static String md5File(String path) throws Exception {
        // Reads the file in 1 KB chunks and returns 32 lowercase hex characters.
        InputStream mInputStream = new FileInputStream(path);
        byte[] buffer = new byte[1024];
        MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
        int numRead = 0;
        while ((numRead = mInputStream.read(buffer)) > 0) {
            mMessageDigest.update(buffer, 0, numRead);
        }
        mInputStream.close();
        return bytesToHex(mMessageDigest.digest());
    }

    /**
     * bytes 2 string
     *
     * @param bs bytes
     * @return hex string of the first 16 bytes, empty if bs is null or empty
     */
    private static String bytesToHex(byte[] bs) throws Exception {
        String hashkey = "";// hex string
        if (bs != null && bs.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Always reads exactly 16 bytes, the size of an MD5 digest, so a non-empty array must
            // hold at least 16.
            for (int i = 0; i < 16; i++) {
                // High nibble first, e.g. byte 0xAB becomes "ab". The mask drops the sign bits
                // that come from promoting the byte to int.
                char c0 = HEX_DIGITS[(bs[i] >>> 4) & 0x0f];
                char c1 = HEX_DIGITS[bs[i] & 0x0f];
                sb.append(c0);
                sb.append(c1);
            }
            hashkey = sb.toString();
        }
        return hashkey;
    }

}
