// Stand-in for the Tencent MTA SDK's report service (shrunk name j): no-ops.
package com.tencent.stat;

import android.content.Context;

import java.util.Map;
import java.util.Properties;

public class j {

    public static void a(Context context) {
    }

    public static void a(Context context, d monitor) {
    }

    public static void a(Context context, Map<String, Integer> counts) {
    }

    public static void a(Context context, String eventId, Properties properties) {
    }

    public static void b(Context context) {
    }

    public static void b(Context context, String error) {
    }
}
