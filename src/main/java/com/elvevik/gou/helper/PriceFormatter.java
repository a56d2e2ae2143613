/*
 * Turns float prices into short display strings: whole numbers drop the decimals, and other values
 * are rounded to cents with a trailing zero cent removed. formatDifference rounds both amounts the
 * same way before subtracting, and formatPriceString parses text first.
 */
package com.elvevik.gou.helper;

import android.text.TextUtils;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class PriceFormatter {

    private static Logger log = LoggerFactory.getDefaultLogger();

    /**
     * Examples: 12.0 gives "12". 12.5 gives num 1250, which divides by 10, so 125 / 10f and
     * "12.5". 12.34 gives 1234, which does not divide by 10, so 1234 / 100f and "12.34".
     */
    public static String formatPrice(float price) {
        String priceStr = "";
        if (Math.ceil(price) == price) {
            priceStr = "" + (int) price;
        } else {
            int num = Math.round(price * 100f);
            if (num % 10 == 0) {
                // Integer division by 10 is exact here because num is a multiple of 10.
                priceStr = (float) (num / 10 / 10f) + "";
            } else {
                priceStr = (num / 100f) + "";
            }
        }
        return priceStr;
    }

    /**
     * Both values are rounded to cents, scaled by 100 and subtracted; e.g. 10.5 and 3.25 give 1050
     * - 325 = 725, then 7.25 and "7.25".
     */
    public static String formatDifference(float value, float diff) {
        float fData = roundPrice(value);
        float orginPrice = fData * 100;

        float feaOfEndPrice = roundPrice(diff);
        float endPrice = feaOfEndPrice * 100;

        float origins = (orginPrice - endPrice) / 100;

        return formatPrice(origins);
    }

    /**
     * Null or empty text gives "", and unparsable text is logged and also gives "".
     */
    public static String formatPriceString(String value) {
        String result = "";
        try {
            if (!TextUtils.isEmpty(value)) {
                float fData = Float.parseFloat(value);
                result = formatPrice(fData);
            }
        } catch (NumberFormatException e) {
            log.exception("getPriceString", e);
        }
        return result;
    }

    /**
     * Uses the same rounding as formatPrice but returns the number instead of text.
     */
    private static float roundPrice(float price) {
        float result;
        if (Math.ceil(price) == price) {
            result = (int) price;
        } else {
            int i = Math.round(price * 100);
            if (i % 10 == 0) {
                result = (float) (i / 10 / 10f);
            } else {
                result = i / 100f;
            }
        }
        return result;
    }
}
