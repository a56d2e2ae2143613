// Stand-in for the WeChat share SDK's API (shrunk name b): WeChat counts as absent unless a test sets installed.
package com.tencent.mm.sdk.openapi;

public class b {

    /** Whether WeChat is reported as installed; a test may set it. */
    public static boolean installed = false;
    /** The last request sent, for tests to read. */
    public static c.a_2 lastRequest;

    /** Registers the app id. */
    public boolean a(String appId) {
        return true;
    }

    /** Whether WeChat is installed. */
    public boolean a() {
        return installed;
    }

    /** The API level the installed WeChat supports (timeline sharing needs 553779201). */
    public int b() {
        return installed ? 553779201 : 0;
    }

    /** Sends the request; here it is only recorded. */
    public boolean a(c.a_2 request) {
        lastRequest = request;
        return installed;
    }
}
