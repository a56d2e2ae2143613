// Stand-in for the maker's request-encryption library setup: nothing to set up for SafeUtil's encoding.
package com.elvevik.fenvolin.util;

public class SafeConfig {

    public static void init(int appId) {
    }
}
