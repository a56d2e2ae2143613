// Stand-in for the Tencent MTA SDK's config (shrunk name e): no-ops.
package com.tencent.stat;

import android.content.Context;

public class e {

    public static void a(boolean debug) {
    }

    public static void b(Context context, String appKey) {
    }

    public static void c(Context context, String channel) {
    }

    public static void d(boolean flag) {
    }

    public static void e(boolean flag) {
    }
}
