// Stand-in for the Tencent MTA SDK's event reporter with its own config (shrunk name k): no-op.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class k {

    public static void a(Context context, String eventId, Properties properties, l config) {
    }
}
