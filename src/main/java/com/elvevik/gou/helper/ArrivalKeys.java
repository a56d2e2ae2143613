package com.elvevik.gou.helper;

/**
 * Preference keys of the followed shops' new arrivals: the server time of the last check, which
 * ShopArriveTabFragment reads, and the newest update time seen.
 */
public class ArrivalKeys {

    public static final String lastUpdateTimeKey = "SHOP_LAST_UPATE_TIME";

    public static final String maxTimestampKey = "SHOP_MAX_UPDATE_TIME";
}
