package com.fenvolin.net;

import android.content.Context;

/**
 * Holds the application context for the network layer, and names the page a request was made
 * from.
 */
public class NetContext {

    private static Context context;

    /**
     * Keeps the application context of the given one; null is ignored.
     */
    public static void setContext(Context c) {
        if (c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The "context_" tag of the page (Activity or other Context) that made a request. The
     * dispatcher raises the priority of the requests of each newer page.
     */
    public static String getOverrideUrl(Context c) {
        return "context_" + c.getClass().getName() + "@" + System.identityHashCode(c);
    }
}
